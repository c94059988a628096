/*
 * Defines a gas pipe block whose state holds one boolean connection flag per direction plus an
 * axis. On placement, the axis first follows where the player looks. It switches to the clicked
 * face's axis when the pipe can connect through that face, and then GasConnections decides each of
 * the six flags against that state. A neighbour change recomputes only the side that changed,
 * while rotation and mirroring move the flags to their new directions. The outline is looked up
 * from a six-bit connection mask together with the axis.
 */
package net.mellanex.dwarfstyranny.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.gas.GasConnections;
import net.mellanex.dwarfstyranny.gas.GasFlowVisuals;
import net.mellanex.dwarfstyranny.gas.PipeModelShapes;

public final class MythrilPipeBlock extends GasBlock {
	/**
	 * Reuses the vanilla pipe block's map from each Direction to its boolean property, so every
	 * side has one connection flag.
	 */
	public static final Map<Direction, BooleanProperty> CONNECTIONS = PipeBlock.PROPERTY_BY_DIRECTION;
	public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

	public MythrilPipeBlock() {
		// The default state is a Z-axis pipe with all six connections off.
		var state = stateDefinition.any().setValue(AXIS, Direction.Axis.Z);
		for (var property : CONNECTIONS.values()) state = state.setValue(property, false);
		registerDefaultState(state);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		CONNECTIONS.values().forEach(builder::add);
		builder.add(AXIS);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		var state = defaultBlockState().setValue(AXIS, context.getNearestLookingDirection().getAxis());
		// The look-based axis is provisional: if the pipe connects through the face it was placed
		// against, the support's axis replaces it, so the pipe lines up with what it was clicked
		// onto.
		var support = context.getClickedFace().getOpposite();
		if (GasConnections.connects(context.getLevel(), context.getClickedPos(), state, support)) {
			state = state.setValue(AXIS, support.getAxis());
		}
		// The connection checks receive the state with the final axis, so the axis must be settled
		// before this loop runs.
		for (var direction : Direction.values()) {
			state = state.setValue(CONNECTIONS.get(direction), GasConnections.connects(
					context.getLevel(), context.getClickedPos(), state, direction));
		}
		return state;
	}

	@Override
	public BlockState updateShape(
			BlockState state, Direction direction, BlockState neighbor,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// Only the flag facing the changed neighbour is recomputed and the other five keep their
		// values; this overload of connects takes no state, unlike the placement calls.
		return state.setValue(CONNECTIONS.get(direction), GasConnections.connects(level, pos, direction));
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rotation) {
		// The axis is rotated by turning its positive direction and taking the axis of the result;
		// for example, X under CLOCKWISE_90 turns EAST to SOUTH, giving Z.
		var result = state.setValue(AXIS, rotation.rotate(
				Direction.fromAxisAndDirection(state.getValue(AXIS), Direction.AxisDirection.POSITIVE)).getAxis());
		// Each flag is read from the original state and written under the rotated direction on
		// result, so no read ever sees a value that was already moved.
		for (var direction : Direction.values()) result = result.setValue(CONNECTIONS.get(
				rotation.rotate(direction)), state.getValue(CONNECTIONS.get(direction)));
		return result;
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirror) {
		var result = state;
		// Flags move the same way as in rotate, while the axis is kept as it is.
		for (var direction : Direction.values()) result = result.setValue(CONNECTIONS.get(
				mirror.mirror(direction)), state.getValue(CONNECTIONS.get(direction)));
		return result;
	}

	@Override
	public boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int data) {
		if (id == GasFlowVisuals.EVENT) {
			// The flow event carries a direction ordinal. Values outside 0 to 5 are rejected before
			// indexing.
			if (data < 0 || data >= Direction.values().length) return false;
			GasFlowVisuals.pulse(level, pos, Direction.values()[data]);
			return true;
		}
		return super.triggerEvent(state, level, pos, id, data);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Bit n is set when the direction with ordinal n is connected; for example, DOWN (0) and
		// UP (1) connected give mask 3.
		int mask = 0;
		for (var direction : Direction.values()) {
			if (state.getValue(CONNECTIONS.get(direction))) mask |= 1 << direction.ordinal();
		}
		return PipeModelShapes.get(mask, state.getValue(AXIS));
	}
}
