// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;

public enum RandomSpreadType {
	LINEAR,
	TRIANGULAR;

	// An offset in [0, limit): uniform, or the mean of two draws for the triangular spread.
	public int evaluate(RandomSource random, int limit) {
		return this == LINEAR ? random.nextInt(limit) : (random.nextInt(limit) + random.nextInt(limit)) / 2;
	}
}
