// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

// A registry element named in data by its id, read with registry ops (elements written inline are not read here).
public final class RegistryFileCodec {
	/**
	 * Encoding always fails and decoding needs registry ops here, where the game's codec writes
	 * the id and, without registry ops, reads the element inline.
	 */
	public static <E> Codec<Holder<E>> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
				return DataResult.error(() -> "Registry references are not encoded");
			}

			@Override
			public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
				if (!(ops instanceof RegistryOps<T> registryOps))
					return DataResult.error(() -> registryKey.location() + " references are read with registry ops");
				return ops.getStringValue(input).flatMap(id -> registryOps.<E>getter(registryKey)
						.flatMap(getter -> getter.get(ResourceKey.create(registryKey, ResourceLocation.parse(id))))
						.<DataResult<Pair<Holder<E>, T>>>map(holder -> DataResult.success(Pair.of(holder, input)))
						.orElseGet(() -> DataResult.error(() -> "Unknown " + registryKey.location() + " " + id)));
			}
		};
	}
}
