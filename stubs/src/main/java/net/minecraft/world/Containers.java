// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Drops a container's stacks into the world as item entities. */
public class Containers {
	public static void dropContents(Level level, BlockPos pos, Container container) {
		for (int i = 0; i < container.getContainerSize(); i++) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
	}

	public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
		// Plain: one item entity per stack, from the block's centre.
		if (stack.isEmpty()) return;
		// Coordinates that are not whole numbers are shifted by 0.5 as they are, while the game
		// floors them first and gives each dropped item random motion.
		level.addFreshEntity(new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack.split(stack.getCount())));
	}

	/** When the block is replaced by another block, drops the contents of its container block entity. */
	public static void dropContentsOnDestroy(BlockState state, BlockState newState, Level level, BlockPos pos) {
		if (state.is(newState.getBlock())) return;
		if (level.getBlockEntity(pos) instanceof Container container) {
			dropContents(level, pos, container);
			level.updateNeighbourForOutputSignal(pos, state.getBlock());
		}
	}
}
