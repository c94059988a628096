// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * One start per square region of spacing chunks, at a seeded offset that keeps separation chunks
 * to the next region. The stand-in's own seeding: world generation here places nothing.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
	/**
	 * Only these four fields are read; the game's codec also reads the shared placement fields
	 * such as frequency and exclusion zone.
	 */
	public static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
			Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
			RandomSpreadType.CODEC.optionalFieldOf("spread_type", RandomSpreadType.LINEAR).forGetter(RandomSpreadStructurePlacement::spreadType),
			Codec.INT.fieldOf("salt").forGetter(StructurePlacement::salt)
	).apply(instance, RandomSpreadStructurePlacement::new));

	private final int spacing;
	private final int separation;
	private final RandomSpreadType spreadType;

	public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
		super(salt);
		this.spacing = spacing;
		this.separation = separation;
		this.spreadType = spreadType;
	}

	public int spacing() {
		return spacing;
	}

	public int separation() {
		return separation;
	}

	public RandomSpreadType spreadType() {
		return spreadType;
	}

	public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
		int regionX = Math.floorDiv(chunkX, spacing);
		int regionZ = Math.floorDiv(chunkZ, spacing);
		RandomSource random = RandomSource.create(seed + salt() + regionX * 0x5DEECE66DL + regionZ * 0x9E3779B97F4A7C15L);
		int limit = spacing - separation;
		return new ChunkPos(regionX * spacing + spreadType.evaluate(random, limit), regionZ * spacing + spreadType.evaluate(random, limit));
	}
}
