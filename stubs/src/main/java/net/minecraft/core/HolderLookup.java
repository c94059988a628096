// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
	interface RegistryLookup<T> extends HolderLookup<T> {
		ResourceKey<? extends Registry<? extends T>> key();
	}

	interface Provider {
		<T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

		default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
			return RegistryOps.create(ops, this);
		}

		@SuppressWarnings("unchecked")
		static Provider create(Stream<RegistryLookup<?>> lookups) {
			Map<ResourceKey<?>, RegistryLookup<?>> map = lookups.collect(Collectors.toMap(RegistryLookup::key, Function.identity()));
			return new Provider() {
				@Override
				public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
					return Optional.ofNullable((RegistryLookup<T>) map.get(key));
				}
			};
		}
	}
}
