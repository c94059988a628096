// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	<E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

	default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
		return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
	}

	Stream<RegistryEntry<?>> registries();

	@Override
	default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
		return this.<T>registry(key).map(Registry::asLookup);
	}

	interface Frozen extends RegistryAccess {
	}

	/** Every registry that the registry of registries holds, built-in and data-driven alike. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
		return new Frozen() {
			@Override
			public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
				return Optional.ofNullable((Registry<E>) ((Registry) root).get(key.location()));
			}

			@Override
			public Stream<RegistryEntry<?>> registries() {
				return ((Registry<Registry<?>>) root).stream().map(r -> new RegistryEntry(r));
			}
		};
	}

	/**
	 * Holds only the registry; the game's record also carries the registry's key.
	 */
	record RegistryEntry<T>(Registry<T> value) {
	}
}
