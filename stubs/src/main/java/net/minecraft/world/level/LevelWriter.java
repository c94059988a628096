// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
	boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

	default boolean setBlock(BlockPos pos, BlockState state, int flags) {
		return setBlock(pos, state, flags, 512);
	}

	boolean removeBlock(BlockPos pos, boolean movedByPiston);

	default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
		return destroyBlock(pos, dropBlock, null);
	}

	default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
		return destroyBlock(pos, dropBlock, entity, 512);
	}

	boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft);

	boolean addFreshEntity(Entity entity);
}
