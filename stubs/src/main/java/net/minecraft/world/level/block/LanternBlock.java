// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A lantern standing on the block below it, or hanging from the block above. */
public class LanternBlock extends Block {
	public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
	protected static final VoxelShape AABB = Shapes.or(Block.box(5, 0, 5, 11, 7, 11), Block.box(6, 7, 6, 10, 9, 10));
	protected static final VoxelShape HANGING_AABB = Shapes.or(Block.box(5, 1, 5, 11, 8, 11), Block.box(6, 8, 6, 10, 10, 10));

	public LanternBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// No WATERLOGGED property here, unlike the game's lantern, which also has one and starts
		// it at false.
		registerDefaultState(defaultBlockState().setValue(HANGING, false));
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		for (Direction direction : context.getNearestLookingDirections()) {
			if (direction.getAxis() != Direction.Axis.Y) continue;
			BlockState state = defaultBlockState().setValue(HANGING, direction == Direction.UP);
			if (state.canSurvive(context.getLevel(), context.getClickedPos())) return state;
		}
		return null;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return state.getValue(HANGING) ? HANGING_AABB : AABB;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(HANGING);
	}

	/** Plain support: the face it rests on or hangs from must be a full face. */
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		Direction toSupport = state.getValue(HANGING) ? Direction.UP : Direction.DOWN;
		BlockPos support = pos.relative(toSupport);
		// The game asks only for center support here, so its lantern can stand on a fence or hang
		// from a chain; this stub demands a sturdy full face.
		return level.getBlockState(support).isFaceSturdy(level, support, toSupport.getOpposite());
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		Direction toSupport = state.getValue(HANGING) ? Direction.UP : Direction.DOWN;
		return direction == toSupport && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
	}
}
