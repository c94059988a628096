// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceLocation;

/**
 * One entry of a template pool. The stand-in knows the single-template element, written as
 * {"element_type":"minecraft:single_pool_element","location":"ns:path",...}.
 */
public abstract class StructurePoolElement {
	public static final Codec<StructurePoolElement> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(StructurePoolElement input, DynamicOps<T> ops, T prefix) {
			Map<T, T> map = new LinkedHashMap<>();
			map.put(ops.createString("element_type"), ops.createString("minecraft:single_pool_element"));
			map.put(ops.createString("location"), ops.createString(((SinglePoolElement) input).location().toString()));
			return DataResult.success(ops.createMap(map));
		}

		@Override
		public <T> DataResult<Pair<StructurePoolElement, T>> decode(DynamicOps<T> ops, T input) {
			// element_type is not checked, so anything with a string location loads as a single
			// element; the game picks the element kind by element_type.
			return ops.getStringMap(input).flatMap(map -> {
				T location = map.get("location");
				if (location == null)
					return DataResult.error(() -> "Pool element without a location: " + map.keySet());
				return ops.getStringValue(location).map(id -> Pair.of(new SinglePoolElement(ResourceLocation.parse(id)), input));
			});
		}
	};
}
