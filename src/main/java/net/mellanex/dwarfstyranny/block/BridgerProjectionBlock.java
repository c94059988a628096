/*
 * A thin glowing plate that cannot be mined and keeps checking its own lifetime. On the server, a
 * check scheduled 20 ticks after placement reschedules itself while
 * BridgerBlock.isProjectionUsedByAnotherBridger reports a covering bridger, and removes the plate
 * otherwise. On the client it reports its position to BridgerProjectionAudio. AXIS selects one of
 * three shapes precomputed in the constructor, while REVERSED and PROJECTION_FACING hold the
 * orientation the bridger set.
 */
package net.mellanex.dwarfstyranny.block;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.client.BridgerProjectionAudio;

/**
 * Geometry projected by a powered Bridger; it removes itself once no Bridger sustains it.
 */
public class BridgerProjectionBlock extends Block {
    /**
     * Display ticks run only on the client, so the audio helper hears again about plates near the
     * player, not just at placement.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        BridgerProjectionAudio.observe(level, pos);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, level, pos, previous, moving);
        if (level.isClientSide()) {
            BridgerProjectionAudio.observe(level, pos);
        } else {
            level.scheduleTick(pos, this, 20);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Null excludes no bridger, so the one that placed the plate counts too, and unloaded
        // nearby chunks also keep it alive.
        if (BridgerBlock.isProjectionUsedByAnotherBridger(level, pos, null, this)) {
            level.scheduleTick(pos, this, 20);
        } else {
            level.removeBlock(pos, false);
        }
    }

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    /**
     * BridgerBlock sets this only for an upward-facing bridger.
     */
    public static final BooleanProperty REVERSED = BooleanProperty.create("reversed");
    public static final DirectionProperty PROJECTION_FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * One shape per block state, built once in the constructor and shared by outline and
     * collision.
     */
    private final ImmutableMap<BlockState, VoxelShape> shapes;

    public BridgerProjectionBlock() {
        // Strength -1 makes it unmineable; it gives light 5 in every state, always renders
        // emissive and never conducts redstone.
        super(BlockBehaviour.Properties.of()
                .sound(SoundType.AMETHYST)
                .strength(-1.0F, 3_600_000.0F)
                .lightLevel(state -> 5)
                .noOcclusion()
                .pushReaction(PushReaction.BLOCK)
                .hasPostProcess((state, level, pos) -> true)
                .emissiveRendering((state, level, pos) -> true)
                .isRedstoneConductor((state, level, pos) -> false));
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.Y)
                .setValue(REVERSED, false)
                .setValue(PROJECTION_FACING, Direction.NORTH));
        shapes = makeShapes();
    }

    private ImmutableMap<BlockState, VoxelShape> makeShapes() {
        // Each plate is 2 pixels thick at the block centre, perpendicular to AXIS: Y gives a flat
        // floor from y 7 to 9, while X and Z give upright walls.
        return getShapeForEachState(state -> switch (state.getValue(AXIS)) {
            case X -> box(7, 0, 0, 9, 16, 16);
            case Y -> box(0, 7, 0, 16, 9, 16);
            case Z -> box(0, 0, 7, 16, 16, 9);
        });
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return shapes.get(state);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return shapes.get(state);
    }

    @Override
    public boolean skipRendering(BlockState state, BlockState adjacentState, Direction side) {
        // Faces shared with another plate are not drawn, so a line reads as one surface.
        if (adjacentState.getBlock() == this) {
            return true;
        }
        return super.skipRendering(state, adjacentState, side);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter world, BlockPos pos) {
        // Together with a light block value of 0, the plate lets sky and block light pass
        // unchanged.
        return true;
    }

    @Override
    public int getLightBlock(BlockState state, BlockGetter world, BlockPos pos) {
        return 0;
    }

    @Override
    public VoxelShape getVisualShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS, REVERSED, PROJECTION_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A directly placed plate takes its axis from the clicked face and is never reversed.
        return defaultBlockState()
                .setValue(AXIS, context.getClickedFace().getAxis())
                .setValue(REVERSED, false)
                .setValue(PROJECTION_FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // rotatePillar swaps X and Z on quarter turns; PROJECTION_FACING, which it ignores, is
        // rotated separately.
        BlockState rotated = RotatedPillarBlock.rotatePillar(state, rotation);
        return rotated.setValue(PROJECTION_FACING, rotation.rotate(state.getValue(PROJECTION_FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes the rotation that maps PROJECTION_FACING onto its mirror image,
        // applied through rotate.
        return state.rotate(mirror.getRotation(state.getValue(PROJECTION_FACING)));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block yields nothing.
        return ItemStack.EMPTY;
    }
}
