package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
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
import net.mellanex.dwarfstyranny.block.entity.PropulserBlockEntity;

/**
 * Fires a gas jet out of its front while powered by redstone. Gas comes in through every other
 * face.
 */
public class PropulserBlock extends GasBlock implements EntityBlock {
	/**
	 * Uses the six-way facing of DirectionalBlock, so the front can point up or down as well.
	 */
	public static final DirectionProperty FACING = DirectionalBlock.FACING;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	public PropulserBlock() {
		super(machineProperties());
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, POWERED);
	}

	/**
	 * POWERED starts from the real signal, so the first neighbour update after placement sees no
	 * false change.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Like the Bridger, the front points back towards the placer.
		return defaultBlockState()
				.setValue(FACING, context.getNearestLookingDirection().getOpposite())
				.setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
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
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
		// Client copies of the level ignore neighbour changes.
		if (level instanceof ServerLevel serverLevel) updatePower(serverLevel, pos);
	}

	/**
	 * The block entity schedules this tick when it loads, so POWERED is read fresh after a
	 * reload.
	 */
	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		updatePower(level, pos);
	}

	private void updatePower(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// The state is read fresh because a scheduled tick can arrive after the block was
		// replaced; then nothing is set.
		if (state.getBlock() != this) return;
		boolean powered = level.hasNeighborSignal(pos);
		// Only a real change is written, with UPDATE_CLIENTS and no neighbour flag, so storing
		// POWERED does not trigger neighborChanged again. Unlike the magnetic rail, a rising edge
		// calls nothing here; the state alone carries the input.
		if (state.getValue(POWERED) != powered) level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		// Comparator output is the gas signal reported by the block entity, 0 when there is none.
		return level.getBlockEntity(pos) instanceof PropulserBlockEntity propulser ? propulser.getGasSignal() : 0;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new PropulserBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker on the client; the server calls serverTick on the block entity every tick.
		return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			if (blockEntity instanceof PropulserBlockEntity propulser) propulser.serverTick();
		};
	}
}
