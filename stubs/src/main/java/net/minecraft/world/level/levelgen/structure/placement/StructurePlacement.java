// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

// Decides which chunks may hold a start of a structure set.
public abstract class StructurePlacement {
	// A placement in data, by its "type"; the stand-in knows minecraft:random_spread.
	public static final Codec<StructurePlacement> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(StructurePlacement input, DynamicOps<T> ops, T prefix) {
			// Encoding always fails in this stub; the game's placement codec writes placements
			// out.
			return DataResult.error(() -> "Structure placements are not encoded");
		}

		@Override
		public <T> DataResult<Pair<StructurePlacement, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringMap(input).flatMap(map -> {
				String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
				// A concentric_rings placement, which the game accepts, is an error here.
				if (!type.equals("minecraft:random_spread") && !type.equals("random_spread"))
					return DataResult.error(() -> "Unknown structure placement " + type);
				return RandomSpreadStructurePlacement.CODEC.decode(ops, map).flatMap(placement -> placement.spacing() <= placement.separation()
						? DataResult.error(() -> "Spacing has to be larger than separation")
						: DataResult.success(Pair.of((StructurePlacement) placement, input)));
			});
		}
	};

	private final int salt;

	protected StructurePlacement(int salt) {
		this.salt = salt;
	}

	public int salt() {
		return salt;
	}

	// Every candidate chunk stays: the codec reads no frequency, so each placement has the full one.
	public boolean applyAdditionalChunkRestrictions(int chunkX, int chunkZ, long seed) {
		return true;
	}
}
