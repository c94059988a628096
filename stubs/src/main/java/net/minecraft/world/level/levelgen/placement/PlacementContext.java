// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import java.util.Optional;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

// What a placement modifier sees of the level being decorated, and the feature being placed, if any.
public class PlacementContext extends WorldGenerationContext {
	private final WorldGenLevel level;
	private final Optional<PlacedFeature> topFeature;

	public PlacementContext(WorldGenLevel level) {
		this(level, Optional.empty());
	}

	public PlacementContext(WorldGenLevel level, Optional<PlacedFeature> topFeature) {
		// No generator is passed; the game's context takes one and narrows heights to it.
		super(null, level);
		this.level = level;
		this.topFeature = topFeature;
	}

	public WorldGenLevel getLevel() {
		return level;
	}

	public Optional<PlacedFeature> topFeature() {
		return topFeature;
	}
}
