/*
 * Block side of a gas-fired furnace built on GasBlock: it holds FACING and LIT, opens the block
 * entity's menu and forwards every server tick to MythrilFurnaceBlockEntity.serverTick. Slots,
 * smelting progress, comparator output and owed experience all live in the block entity, so this
 * class only routes events to it. When the block really goes away, onRemove drops the slots and
 * pays the experience before super removes the block entity.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.mellanex.dwarfstyranny.block.entity.MythrilFurnaceBlockEntity;

/**
 * Gas-fired furnace. Gas enters through every face except the front; LIT is set by the block
 * entity while it makes progress.
 */
public class MythrilFurnaceBlock extends GasBlock implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty LIT = BlockStateProperties.LIT;

	/**
	 * Light is tied to LIT: 13 while lit, 0 otherwise, and it changes whenever the block entity
	 * sets LIT.
	 */
	public MythrilFurnaceBlock() {
		// Glows like a lit furnace while working.
		super(machineProperties().lightLevel(state -> state.getValue(LIT) ? 13 : 0));
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, LIT);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the placer: the player's horizontal facing, reversed.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The menu opens only on the server; sidedSuccess gives SUCCESS on the client so the hand
		// swings, CONSUME on the server.
		if (!level.isClientSide && level.getBlockEntity(pos) instanceof MythrilFurnaceBlockEntity furnace) {
			player.openMenu(furnace);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/**
	 * Drops the slots and pays out the experience still owed for finished smelts at the block.
	 */
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// A state change that keeps the block, such as LIT toggling, keeps the block entity and
		// its slots, so nothing is dropped then.
		if (newState.getBlock() != state.getBlock() && level.getBlockEntity(pos) instanceof MythrilFurnaceBlockEntity furnace) {
			if (level instanceof ServerLevel) {
				// Items and experience are spawned only on the server; the comparator update below
				// runs on both sides.
				Containers.dropContents(level, pos, furnace);
				furnace.awardExperience(null);
			}
			// Comparators next to the furnace re-read their signal, since the container is going
			// away.
			level.updateNeighbourForOutputSignal(pos, this);
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		// Comparator output comes from the block entity's inventory, and is 0 when there is none.
		return level.getBlockEntity(pos) instanceof MythrilFurnaceBlockEntity furnace ? furnace.getInventorySignal() : 0;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MythrilFurnaceBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker on the client, so smelting and LIT changes are driven only by the server. The
		// lambda checks the block entity's type itself instead of using the type argument.
		return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			if (blockEntity instanceof MythrilFurnaceBlockEntity furnace) furnace.serverTick();
		};
	}
}
