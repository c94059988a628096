// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;

// What a placement modifier sees of the level being decorated.
public class PlacementContext {
	private final WorldGenLevel level;

	public PlacementContext(WorldGenLevel level) {
		this.level = level;
	}

	public WorldGenLevel getLevel() {
		return level;
	}
}
