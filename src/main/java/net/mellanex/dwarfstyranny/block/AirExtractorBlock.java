/*
 * Horizontal gas machine whose block entity is ticked on the server only. It keeps its facing and
 * a FAN speed in the block state, and it turns and mirrors with structures the way vanilla
 * horizontal blocks do. Its network handling comes from GasBlock.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.mellanex.dwarfstyranny.block.entity.AirExtractorBlockEntity;
import net.mellanex.dwarfstyranny.gas.GasFanSpeed;

/**
 * Draws air in at the front and exhausts it at the back, so both vents must stay open. Gas leaves
 * through the four faces off the FACING axis.
 */
public class AirExtractorBlock extends GasBlock implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * Written by the block entity from the measured output, for the spinning fan model.
	 */
	public static final EnumProperty<GasFanSpeed> FAN = EnumProperty.create("fan", GasFanSpeed.class);

	/**
	 * It uses the machine properties without noOcclusion, so unlike a pipe it is a full occluding
	 * block.
	 */
	public AirExtractorBlock() {
		super(machineProperties());
		// It starts facing north with the fan stopped until the block entity first writes a speed.
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(FAN, GasFanSpeed.STOPPED));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, FAN);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The front faces the placer.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// A mirror becomes a 180° turn only when it flips the facing axis. Under LEFT_RIGHT, NORTH
		// becomes SOUTH, while EAST is unchanged.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new AirExtractorBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The extractor only works on the server; clients see the FAN state it writes.
		return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> {
			// The type check guards the generic ticker, which the level can call with any block
			// entity at this position.
			if (blockEntity instanceof AirExtractorBlockEntity extractor) extractor.serverTick();
		};
	}
}
