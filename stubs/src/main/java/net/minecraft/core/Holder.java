// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
	T value();

	Optional<ResourceKey<T>> unwrapKey();

	Stream<TagKey<T>> tags();

	default boolean is(ResourceKey<T> key) {
		return unwrapKey().map(k -> k == key).orElse(false);
	}

	default boolean is(TagKey<T> tag) {
		return tags().anyMatch(tag::equals);
	}

	default ResourceKey<T> getKey() {
		return unwrapKey().orElse(null);
	}

	default String getRegisteredName() {
		return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
	}

	static <T> Holder<T> direct(T value) {
		return new Direct<>(value);
	}

	record Direct<T>(T value) implements Holder<T> {
		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.empty();
		}

		@Override
		public Stream<TagKey<T>> tags() {
			return Stream.empty();
		}
	}

	/** A registry entry: its key, its value once registered, and the tags the host binds to it. */
	class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private T value;
		/**
		 * Starts as an empty set, so a holder whose tags were never bound reports no tags; the
		 * game's Reference throws an IllegalStateException in that case.
		 */
		private Set<TagKey<T>> tags = new HashSet<>();

		public Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		@Override
		public T value() {
			if (value == null)
				throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
			return value;
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(key);
		}

		@Override
		public Stream<TagKey<T>> tags() {
			return tags.stream();
		}

		public void bindTags(Set<TagKey<T>> tags) {
			this.tags = new HashSet<>(tags);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Holder<?> h && h.getKey() == key;
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}
}
