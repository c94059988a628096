// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	T get(ResourceLocation id);

	T get(ResourceKey<T> key);

	ResourceLocation getKey(T value);

	Optional<ResourceKey<T>> getResourceKey(T value);

	int getId(T value);

	T byId(int id);

	boolean containsKey(ResourceLocation id);

	Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

	default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
		return getHolder(ResourceKey.create(key(), id));
	}

	default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
		return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	Holder<T> wrapAsHolder(T value);

	Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

	default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
		return getTag(tag).<Iterable<Holder<T>>>map(s -> s).orElse(Set.of());
	}

	Stream<Holder.Reference<T>> holders();

	Set<ResourceLocation> keySet();

	Stream<T> stream();

	HolderLookup.RegistryLookup<T> asLookup();

	/** An element written as its id. */
	default Codec<T> byNameCodec() {
		// Encoding an unregistered value throws a NullPointerException here, where the game's
		// codec returns an error result.
		return Codec.STRING.comapFlatMap(id -> {
			ResourceLocation location = ResourceLocation.tryParse(id);
			return location != null && containsKey(location) ? DataResult.success(get(location)) : DataResult.error(() -> "Unknown " + key().location() + " " + id);
		}, value -> getKey(value).toString());
	}

	static <T> T register(Registry<? super T> registry, String id, T value) {
		return register(registry, ResourceLocation.parse(id), value);
	}

	@SuppressWarnings("unchecked")
	static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
		((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
		return value;
	}

	@SuppressWarnings("unchecked")
	static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		((MappedRegistry<V>) registry).register(key, value);
		return value;
	}
}
