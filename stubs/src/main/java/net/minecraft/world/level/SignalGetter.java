// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Plain redstone: a signal source's getSignal, passed on through conductor blocks by their direct signals. */
public interface SignalGetter extends BlockGetter {
	default int getDirectSignal(BlockPos pos, Direction direction) {
		return getBlockState(pos).getDirectSignal(this, pos, direction);
	}

	default int getDirectSignalTo(BlockPos pos) {
		int best = 0;
		for (Direction direction : Direction.values()) {
			best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
			if (best >= 15) return best;
		}
		return best;
	}

	default int getSignal(BlockPos pos, Direction direction) {
		BlockState state = getBlockState(pos);
		int signal = state.getSignal(this, pos, direction);
		// NeoForge's game asks the state's shouldCheckWeakPower here, which defaults to
		// isRedstoneConductor; this stub asks isRedstoneConductor alone.
		return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
	}

	default boolean hasSignal(BlockPos pos, Direction direction) {
		return getSignal(pos, direction) > 0;
	}

	default boolean hasNeighborSignal(BlockPos pos) {
		for (Direction direction : Direction.values()) {
			if (hasSignal(pos.relative(direction), direction)) return true;
		}
		return false;
	}
}
