// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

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
			return DataResult.error(() -> "Structure placements are not encoded");
		}

		@Override
		public <T> DataResult<Pair<StructurePlacement, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringMap(input).flatMap(map -> {
				String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
				if (!type.equals("minecraft:random_spread") && !type.equals("random_spread"))
					return DataResult.error(() -> "Unknown structure placement " + type);
				return RandomSpreadStructurePlacement.CODEC.decode(ops, map).flatMap(placement -> placement.spacing() <= placement.separation()
						? DataResult.error(() -> "Spacing has to be larger than separation")
						: DataResult.success(Pair.of((StructurePlacement) placement, input)));
			});
		}
	};

	private final float frequency;
	private final int salt;

	protected StructurePlacement(float frequency, int salt) {
		this.frequency = frequency;
		this.salt = salt;
	}

	public float frequency() {
		return frequency;
	}

	public int salt() {
		return salt;
	}

	// With a frequency below 1, a seeded draw per chunk drops some candidates.
	public boolean applyAdditionalChunkRestrictions(int chunkX, int chunkZ, long seed) {
		return frequency >= 1.0F || new Random(seed ^ salt ^ ((long) chunkX << 32 | chunkZ & 0xFFFFFFFFL)).nextFloat() < frequency;
	}
}
