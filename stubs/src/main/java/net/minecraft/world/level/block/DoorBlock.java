// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A door (plain: one block, no upper half; no door block is registered by the stand-in). */
public class DoorBlock extends Block {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

	private final boolean canOpenByHand;

	/** canOpenByHand: a wooden door, which hands and mobs open, unlike an iron one. */
	public DoorBlock(boolean canOpenByHand, BlockBehaviour.Properties properties) {
		super(properties);
		this.canOpenByHand = canOpenByHand;
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
	}

	public static boolean isWoodenDoor(Level level, BlockPos pos) {
		return level.getBlockState(pos).getBlock() instanceof DoorBlock door && door.canOpenByHand;
	}

	public boolean isOpen(BlockState state) {
		return state.getValue(OPEN);
	}

	public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
		if (state.is(this) && state.getValue(OPEN) != open) level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, OPEN);
	}
}
