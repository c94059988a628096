// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

// The vertical range a height provider samples in.
public class WorldGenerationContext {
	private final int minY;
	private final int height;

	/**
	 * The generator is ignored; the game also narrows this range to the generator's own minimum y
	 * and depth.
	 */
	public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
		this.minY = level.getMinBuildHeight();
		this.height = level.getHeight();
	}

	public int getMinGenY() {
		return minY;
	}

	public int getGenDepth() {
		return height;
	}
}
