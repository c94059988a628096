// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

// Decides which chunks may hold a start of a structure set.
public abstract class StructurePlacement {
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
