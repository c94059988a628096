/*
 * Keeps a line of projection blocks in step with this block's redstone power. Placement and
 * neighbour changes call updatePower, which syncs POWERED, then either clears the line or rebuilds
 * it and starts a tick chain that repeats the same check every UPDATE_DELAY ticks until power is
 * lost. Rebuilding scans outward with findAnchor, fills the cells before the anchor and strips
 * stale projection beyond it. Every removal goes through isProjectionUsedByAnotherBridger, so
 * cells that another powered bridger also covers survive.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.mellanex.dwarfstyranny.advancement.AdvancementWorldData;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;

/**
 * While powered by redstone, the Bridger fills the empty space in front of it with Bridger
 * Projection, up to sixteen blocks, towards a solid full block; the line is cleared when it
 * loses power or no anchor is found.
 */
public class BridgerBlock extends Block {
    public static final DirectionProperty FACING = DirectionalBlock.FACING;
    /**
     * Only the four horizontal directions; it matters only when FACING is UP or DOWN, where it
     * fixes the projection's facing and plate axis.
     */
    public static final DirectionProperty PROJECTION_FACING = DirectionProperty.create(
            "projection_facing",
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    private static final int MAX_PROJECTION_LENGTH = 16;
    /**
     * One cell past the longest line, so the anchor can sit just beyond a full projection: an
     * anchor found at 17 lets distances 1 to 16 be filled.
     */
    private static final int MAX_SCAN_DISTANCE = MAX_PROJECTION_LENGTH + 1;
    private static final int UPDATE_DELAY = 2;
    /**
     * Resolved through the block registry on every use by getProjectionBlock, not held as a
     * reference.
     */
    private static final ResourceLocation PROJECTION_ID =
            ResourceLocation.parse("dwarfs_tyranny:bridger_projection");

    public BridgerBlock() {
        super(BlockBehaviour.Properties.of()
                .sound(SoundType.METAL)
                .strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .pushReaction(PushReaction.BLOCK));
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PROJECTION_FACING, Direction.NORTH)
                .setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, PROJECTION_FACING, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING points back toward the placer, and POWERED starts from the current signal, so
        // onPlace need not rewrite the state when power is already present.
        return defaultBlockState()
                .setValue(FACING, context.getNearestLookingDirection().getOpposite())
                .setValue(PROJECTION_FACING, context.getHorizontalDirection())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state
                .setValue(FACING, rotation.rotate(state.getValue(FACING)))
                .setValue(PROJECTION_FACING, rotation.rotate(state.getValue(PROJECTION_FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state
                .setValue(FACING, mirror.mirror(state.getValue(FACING)))
                .setValue(PROJECTION_FACING, mirror.mirror(state.getValue(PROJECTION_FACING)));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        updatePower(serverLevel, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Works from the block now in the world rather than the passed state, and stops if this
        // bridger is no longer there.
        BlockState currentState = serverLevel.getBlockState(pos);
        if (currentState.getBlock() != this) {
            return;
        }
        updatePower(serverLevel, pos, currentState);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState currentState = level.getBlockState(pos);
        if (currentState.getBlock() != this) {
            return;
        }
        // Power is read from the neighbours each time; POWERED only mirrors it, written with
        // UPDATE_CLIENTS so clients see it without neighbours being notified.
        boolean powered = level.hasNeighborSignal(pos);
        if (currentState.getValue(POWERED) != powered) {
            currentState = currentState.setValue(POWERED, powered);
            level.setBlock(pos, currentState, Block.UPDATE_CLIENTS);
        }
        if (!powered) {
            // An unpowered tick returns without rescheduling, which ends the refresh loop.
            clearProjectionSafely(level, pos, currentState.getValue(FACING));
            return;
        }
        updateProjection(level, pos, currentState);
        // Keep refreshing the projection while powered.
        level.scheduleTick(pos, this, UPDATE_DELAY);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real block change clears the line; state-only changes such as POWERED flipping
        // leave it alone.
        if (state.getBlock() != newState.getBlock() && level instanceof ServerLevel serverLevel) {
            clearProjectionSafely(serverLevel, pos, state.getValue(FACING));
            AdvancementWorldData.get(serverLevel).forget(pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Shared by placement and neighbour changes; a tick is scheduled only if none is pending, so
     * repeated neighbour updates do not stack several tick chains.
     */
    private void updatePower(ServerLevel level, BlockPos pos, BlockState state) {
        boolean powered = level.hasNeighborSignal(pos);
        if (state.getValue(POWERED) != powered) {
            state = state.setValue(POWERED, powered);
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
        if (!powered) {
            clearProjectionSafely(level, pos, state.getValue(FACING));
            return;
        }
        updateProjection(level, pos, state);
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, UPDATE_DELAY);
        }
    }

    private void updateProjection(ServerLevel level, BlockPos bridgerPos, BlockState bridgerState) {
        BridgerProjectionBlock projectionBlock = getProjectionBlock();
        if (projectionBlock == null) {
            return;
        }
        Direction direction = bridgerState.getValue(FACING);
        Direction.Axis projectionAxis = getProjectionAxis(bridgerState);
        // A sideways bridger projects along its own direction; an UP or DOWN one has no horizontal
        // heading and uses PROJECTION_FACING. REVERSED is true only when facing UP.
        Direction projectionFacing = direction.getAxis() == Direction.Axis.Y
                ? bridgerState.getValue(PROJECTION_FACING)
                : direction;
        BlockState projectionState = projectionBlock.defaultBlockState()
                .setValue(BridgerProjectionBlock.AXIS, projectionAxis)
                .setValue(BridgerProjectionBlock.REVERSED, direction == Direction.UP)
                .setValue(BridgerProjectionBlock.PROJECTION_FACING, projectionFacing);

        // -1 means no valid anchor, and the whole line is removed instead of left hanging.
        int anchorDistance = findAnchor(level, bridgerPos, direction, projectionBlock);
        if (anchorDistance == -1) {
            clearProjectionSafely(level, bridgerPos, direction);
            return;
        }

        int projected = 0;
        // findAnchor skipped every cell before the anchor as air or projection, so projected
        // counts both new and existing cells; the loop stops at the first cell out of height or
        // unloaded.
        for (int distance = 1; distance < anchorDistance; distance++) {
            BlockPos targetPos = bridgerPos.relative(direction, distance);
            if (level.isOutsideBuildHeight(targetPos) || !level.hasChunkAt(targetPos)) {
                break;
            }

            BlockState targetState = level.getBlockState(targetPos);
            if (targetState.isAir()) {
                if (level.setBlock(targetPos, projectionState, Block.UPDATE_CLIENTS)) {
                    projected++;
                }
            } else if (targetState.is(projectionBlock)) {
                projected++;
            }
        }
        // An anchor at 5 fills cells 1 to 4 for projected 4; an anchor at 1 gives 0 and grants
        // nothing; only an anchor at 17 reaches 16 and the longest-bridge advancement.
        if (projected > 0) {
            ModAdvancements.machine(level, bridgerPos, "mind_the_gap");
            if (direction.getAxis().isVertical()) {
                ModAdvancements.machine(level, bridgerPos, "there_is_no_floor");
            }
            if (projected == MAX_PROJECTION_LENGTH) {
                ModAdvancements.machine(level, bridgerPos, "bridge_over_troubled_cavern");
            }
        }

        // Removes projection left by an earlier, longer line, e.g. a block placed at 5 cutting a
        // line that reached 16; the anchor cell is never projection, and an anchor at 17 skips
        // this loop.
        for (int distance = anchorDistance; distance <= MAX_PROJECTION_LENGTH; distance++) {
            BlockPos targetPos = bridgerPos.relative(direction, distance);
            removeProjectionIfUnused(level, targetPos, bridgerPos, projectionBlock);
        }
    }

    /**
     * Returns the distance of the first block that is neither air nor projection if it is a full
     * collision cube and not a bridger; unloaded or out-of-height cells, partial blocks, bridgers
     * or nothing within 17 give -1.
     */
    private static int findAnchor(ServerLevel level, BlockPos bridgerPos, Direction direction, BridgerProjectionBlock projectionBlock) {
        for (int distance = 1; distance <= MAX_SCAN_DISTANCE; distance++) {
            BlockPos targetPos = bridgerPos.relative(direction, distance);
            if (level.isOutsideBuildHeight(targetPos) || !level.hasChunkAt(targetPos)) {
                return -1;
            }
            BlockState targetState = level.getBlockState(targetPos);
            if (targetState.isAir() || targetState.is(projectionBlock)) {
                continue;
            }
            if (targetState.getBlock() instanceof BridgerBlock) {
                return -1;
            }
            if (!targetState.isCollisionShapeFullBlock(level, targetPos)) {
                return -1;
            }
            return distance;
        }
        return -1;
    }

    private void clearProjectionSafely(ServerLevel level, BlockPos bridgerPos, Direction direction) {
        BridgerProjectionBlock projectionBlock = getProjectionBlock();
        if (projectionBlock == null) {
            return;
        }
        for (int distance = 1; distance <= MAX_PROJECTION_LENGTH; distance++) {
            BlockPos targetPos = bridgerPos.relative(direction, distance);
            // Unreachable cells are skipped rather than ending the loop, so loaded cells beyond an
            // unloaded gap are still cleared.
            if (level.isOutsideBuildHeight(targetPos) || !level.hasChunkAt(targetPos)) {
                continue;
            }
            removeProjectionIfUnused(level, targetPos, bridgerPos, projectionBlock);
        }
    }

    /**
     * The caller's own position is excluded, so its line does not count as keeping itself.
     */
    private void removeProjectionIfUnused(ServerLevel level, BlockPos projectionPos, BlockPos excludedBridgerPos, BridgerProjectionBlock projectionBlock) {
        BlockState targetState = level.getBlockState(projectionPos);
        if (!targetState.is(projectionBlock)) {
            return;
        }
        if (isProjectionUsedByAnotherBridger(level, projectionPos, excludedBridgerPos, projectionBlock)) {
            return;
        }
        level.setBlock(projectionPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Looks back from the cell in all six directions for a powered bridger facing it; one at
     * distance d covers the cell when d is less than its anchor distance. For example, an
     * east-facing bridger three cells west with its anchor at 10 covers it, since 3 < 10. A null
     * excludedBridgerPos excludes nobody, and any unloaded chunk met makes the result true, so
     * projection near unloaded areas is kept.
     */
    static boolean isProjectionUsedByAnotherBridger(
            ServerLevel level,
            BlockPos projectionPos,
            BlockPos excludedBridgerPos,
            BridgerProjectionBlock projectionBlock) {
        boolean unloaded = false;
        for (Direction direction : Direction.values()) {
            for (int distance = 1; distance <= MAX_PROJECTION_LENGTH; distance++) {
                BlockPos possibleBridgerPos = projectionPos.relative(direction.getOpposite(), distance);
                if (possibleBridgerPos.equals(excludedBridgerPos)
                        || level.isOutsideBuildHeight(possibleBridgerPos)) {
                    continue;
                }
                if (!level.hasChunkAt(possibleBridgerPos)) {
                    unloaded = true;
                    continue;
                }
                BlockState possibleBridgerState = level.getBlockState(possibleBridgerPos);
                // Power is read directly instead of trusting POWERED, so a bridger with a stale
                // flag is judged by its actual signal.
                if (!(possibleBridgerState.getBlock() instanceof BridgerBlock)
                        || possibleBridgerState.getValue(FACING) != direction
                        || !level.hasNeighborSignal(possibleBridgerPos)) {
                    continue;
                }
                // If the far end of that bridger's scan is unloaded, it is treated as possibly
                // sustaining the cell rather than dismissed.
                if (!level.hasChunkAt(possibleBridgerPos.relative(direction, MAX_SCAN_DISTANCE))) {
                    unloaded = true;
                    continue;
                }
                int anchorDistance = findAnchor(level, possibleBridgerPos, direction, projectionBlock);
                if (anchorDistance != -1 && distance < anchorDistance) {
                    return true;
                }
            }
        }
        return unloaded;
    }

    /**
     * A sideways bridger lays floors (AXIS Y); a vertical one lays walls across its
     * PROJECTION_FACING axis, so NORTH gives AXIS Z, a plate spanning X at fixed Z.
     */
    private static Direction.Axis getProjectionAxis(BlockState bridgerState) {
        Direction direction = bridgerState.getValue(FACING);
        if (direction.getAxis() != Direction.Axis.Y) {
            return Direction.Axis.Y;
        }
        return bridgerState.getValue(PROJECTION_FACING).getAxis();
    }

    /**
     * Returns null when the id does not resolve to a BridgerProjectionBlock, and every caller then
     * does nothing.
     */
    private static BridgerProjectionBlock getProjectionBlock() {
        Block block = BuiltInRegistries.BLOCK.get(PROJECTION_ID);
        if (block instanceof BridgerProjectionBlock projection) {
            return projection;
        }
        return null;
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter world, BlockPos pos, Direction side) {
        return true;
    }
}
