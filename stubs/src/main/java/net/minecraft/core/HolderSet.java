// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface HolderSet<T> extends Iterable<Holder<T>> {
	List<Holder<T>> contents();

	default Stream<Holder<T>> stream() {
		return contents().stream();
	}

	/**
	 * Named sets use this list lookup too, while the game's Named asks the holder whether it
	 * carries the tag.
	 */
	default boolean contains(Holder<T> holder) {
		return contents().contains(holder);
	}

	default Optional<Holder<T>> getRandomElement(RandomSource random) {
		List<Holder<T>> list = contents();
		return list.isEmpty() ? Optional.empty() : Optional.of(list.get(random.nextInt(list.size())));
	}

	@Override
	default Iterator<Holder<T>> iterator() {
		return contents().iterator();
	}

	@SafeVarargs
	static <T> HolderSet<T> direct(Holder<T>... holders) {
		List<Holder<T>> list = List.of(holders);
		return () -> list;
	}

	static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
		List<Holder<T>> list = List.copyOf(holders);
		return () -> list;
	}

	/** The members of a tag, as the host bound them from data. */
	record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
	}
}
