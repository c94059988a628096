// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** What generates a level's terrain; no world generation runs in the stand-in. */
public abstract class ChunkGenerator {
	/** The y just above the column's top block of the generated terrain. */
	public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

	public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
		return getBaseHeight(x, z, type, level, random) - 1;
	}
}
