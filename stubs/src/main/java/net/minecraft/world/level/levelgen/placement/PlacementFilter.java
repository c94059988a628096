// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

// A modifier that keeps or drops the position it is given.
public abstract class PlacementFilter extends PlacementModifier {
	@Override
	public final Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
		return shouldPlace(context, random, pos) ? Stream.of(pos) : Stream.empty();
	}

	protected abstract boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos);
}
