/*
 * Treats a vertical run of mythril tank blocks as one gas store. at() walks down from a position
 * to the lowest tank, then collects tanks upward, so the list is ordered bottom to top. insert
 * walks that list forward so lower tanks fill first, and extract walks it backward so upper tanks
 * drain first. Both skip positions that are no longer tanks or whose chunk is unloaded, and both
 * do nothing on the client.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.MythrilTankBlock;
import net.mellanex.dwarfstyranny.block.entity.MythrilTankBlockEntity;

/**
 * A vertical column of mythril tanks treated as one gas store.
 *
 * <p>Insertion fills the bottom tank first, extraction empties the top first.
 */
public record GasColumn(List<BlockPos> blocks) {
    public GasColumn {
        // The immutable copy stops later changes to the caller's list from altering the column.
        blocks = List.copyOf(blocks);
    }

    private static boolean isTank(Level level, BlockPos pos) {
        // The chunk check comes first so no block state is read from an unloaded chunk; stored
        // positions can go stale, so every use rechecks this.
        return level.hasChunkAt(pos) && level.getBlockState(pos).getBlock() instanceof MythrilTankBlock;
    }

    /**
     * If pos is not a tank but the block below it is, the result is the run of tanks beneath pos,
     * because the upward collection stops at pos itself.
     */
    public static GasColumn at(Level level, BlockPos pos) {
        BlockPos bottom = pos;
        while (isTank(level, bottom.below()))
            bottom = bottom.below();
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos cursor = bottom; isTank(level, cursor); cursor = cursor.above())
            blocks.add(cursor);
        return new GasColumn(blocks);
    }

    /** Millibuckets the column can hold, 1000 per tank. */
    public long capacity() {
        // The cast to long before multiplying keeps a very tall column from overflowing int.
        return this.blocks.size() * (long) GasSettings.TANK_CAPACITY;
    }

    /** Whole millibuckets currently stored in the column. */
    public long amount(Level level) {
        // Integer division drops any partial millibucket, so amount() can read lower than the
        // units actually stored.
        return this.amountUnits(level) / GasSettings.UNITS_PER_GAS;
    }

    public long capacityUnits() {
        return this.capacity() * GasSettings.UNITS_PER_GAS;
    }

    public long amountUnits(Level level) {
        long total = 0L;
        for (BlockPos pos : this.blocks) {
            if (isTank(level, pos) && level.getBlockEntity(pos) instanceof MythrilTankBlockEntity tank) {
                total += tank.getLocalGasUnits();
            }
        }
        return total;
    }

    /**
     * Returns the units accepted, which may be fewer than offered when the tanks fill up.
     */
    public int insert(Level level, int offered) {
        if (level.isClientSide || offered <= 0) return 0;
        int remaining = offered;
        for (BlockPos pos : this.blocks) {
            if (isTank(level, pos) && level.getBlockEntity(pos) instanceof MythrilTankBlockEntity tank) {
                remaining -= tank.insertLocal(remaining);
            }
            if (remaining == 0) break;
        }
        // The advancement is triggered at every position in the column, but only when at least one
        // unit went in.
        if (remaining < offered)
            for (BlockPos pos : this.blocks)
                ModAdvancements.machine(level, pos, "under_pressure");
        return offered - remaining;
    }

    public int extract(Level level, int requested) {
        if (level.isClientSide || requested <= 0) return 0;
        int remaining = requested;
        // The loop counts down from the top tank and stops once the request is met.
        for (int i = this.blocks.size() - 1; i >= 0 && remaining > 0; i--) {
            BlockPos pos = this.blocks.get(i);
            if (isTank(level, pos) && level.getBlockEntity(pos) instanceof MythrilTankBlockEntity tank) {
                remaining -= tank.extractLocal(remaining);
            }
        }
        return requested - remaining;
    }

    /**
     * Moves a removed tank's contents into the contiguous tanks below it first, then above it.
     */
    public static void preserveOnRemoval(Level level, BlockPos removed, MythrilTankBlockEntity tank) {
        // Units that no adjacent tank accepts after both directions have been tried are not stored
        // anywhere.
        int remaining = tank.drainForRemoval();
        for (Direction direction : new Direction[] { Direction.DOWN, Direction.UP }) {
            BlockPos pos = removed.relative(direction);
            // Each direction stops at the first position that is not a loaded tank, so only tanks
            // touching the removed one in an unbroken run receive gas.
            while (remaining > 0 && isTank(level, pos)) {
                if (level.getBlockEntity(pos) instanceof MythrilTankBlockEntity neighbor)
                    remaining -= neighbor.insertLocal(remaining);
                pos = pos.relative(direction);
            }
        }
    }
}
