/*
 * Block side of a magnetic minecart lift: it picks FACING on placement, keeps FACING through
 * structure rotation and mirroring, and hands the actual lift work to MagneticRailLiftEvents.
 * Redstone reaches the lift through neighborChanged, and minecart items used on the block go
 * through useItemOn, whose result decides whether an item is taken from the player. Only the
 * server acts; clients receive the POWERED change through UPDATE_CLIENTS.
 */
package net.mellanex.dwarfstyranny.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.rail.MagneticRailLiftEvents;

/**
 * One segment of a magnetic lift column. FACING is the side of the flat entry rail; carts ride
 * inside the column, so the block has no collision and only a thin back wall as its outline.
 * POWERED remembers the last redstone input, so only a rising edge calls the lift.
 */
public class MagneticRailBlock extends Block {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
	/**
	 * The back wall sits on the side opposite FACING, 2 pixels thick.
	 */
	private static final Map<Direction, VoxelShape> SHAPES = Map.of(
			Direction.NORTH, box(0, 0, 14, 16, 16, 16),
			Direction.SOUTH, box(0, 0, 0, 16, 16, 2),
			Direction.WEST, box(14, 0, 0, 16, 16, 16),
			Direction.EAST, box(0, 0, 0, 2, 16, 16));

	/**
	 * noCollission lets carts and players pass through the segment, and noOcclusion keeps the
	 * faces of neighbouring blocks from being culled behind the thin wall.
	 */
	public MagneticRailBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.METAL)
				.strength(3.0F, 6.0F)
				.requiresCorrectToolForDrops()
				.noCollission()
				.noOcclusion());
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, POWERED);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// A segment placed against another one continues its column with the same facing, since a
		// column only joins segments that face the same way.
		BlockState support = context.getLevel().getBlockState(context.getClickedPos().relative(context.getClickedFace().getOpposite()));
		// Only a segment clicked on its top or bottom face passes its facing on. Example: placing
		// on top of an EAST segment gives EAST. Clicking a side face, or clicking any other block,
		// uses the placer's horizontal facing reversed, so a player looking north gets a SOUTH
		// segment whose entry rail faces them.
		Direction facing = support.getBlock() instanceof MagneticRailBlock && context.getClickedFace().getAxis() == Direction.Axis.Y
				? support.getValue(FACING)
				: context.getHorizontalDirection().getOpposite();
		// POWERED starts from the real signal, so a segment placed into a powered spot sees no
		// change on the next neighbour update and does not call the lift.
		return defaultBlockState()
				.setValue(FACING, facing)
				.setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// A mirror is expressed as the rotation that maps FACING to its mirrored direction, so
		// rotate does the work.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Outline and selection use the back-wall box; collision stays empty because of
		// noCollission.
		return SHAPES.get(state.getValue(FACING));
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
		// Client copies of the level skip everything below.
		if (!(level instanceof ServerLevel serverLevel)) return;
		boolean powered = serverLevel.hasNeighborSignal(pos);
		// Neighbour updates that leave the power unchanged return here, so a steady signal calls
		// the lift once.
		if (state.getValue(POWERED) == powered) return;
		BlockState updated = state.setValue(POWERED, powered);
		// UPDATE_CLIENTS without the neighbour flag: storing POWERED must not cause further
		// neighborChanged calls around the segment.
		serverLevel.setBlock(pos, updated, Block.UPDATE_CLIENTS);
		// The lift receives the updated state, which already reads POWERED true; a falling edge
		// only stores false.
		if (powered) MagneticRailLiftEvents.onRedstonePulse(serverLevel, pos, updated);
	}

	/**
	 * A minecart used on either end of the column parks a cart there, or calls the empty cart
	 * already in the shaft.
	 */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// Any other item, including an empty hand, goes on to the default handling.
		if (!(stack.getItem() instanceof MinecartItem)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		// The client reports success without asking the lift, so the hand swings while the server
		// decides.
		if (!(level instanceof ServerLevel serverLevel)) return ItemInteractionResult.SUCCESS;
		return switch (MagneticRailLiftEvents.tryPlaceStationMinecart(serverLevel, pos, state, player, stack)) {
			case PLACED -> {
				// The lift does not take the item itself.
				stack.consume(1, player);
				yield ItemInteractionResult.CONSUME;
			}
			// Calling a cart that is already in the shaft leaves the held minecart untouched.
			case CALLED -> ItemInteractionResult.CONSUME;
			// FAIL lets the game go on to the block's empty-hand handling and the item's own use.
			case FAIL -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		};
	}
}
