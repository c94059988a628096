package net.mellanex.dwarfstyranny.gas;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.block.AirExtractorBlock;
import net.mellanex.dwarfstyranny.block.GasBlock;
import net.mellanex.dwarfstyranny.block.MythrilFurnaceBlock;
import net.mellanex.dwarfstyranny.block.MythrilPipeBlock;
import net.mellanex.dwarfstyranny.block.MythrilTankBlock;
import net.mellanex.dwarfstyranny.block.PropulserBlock;

/** Which faces of gas blocks connect to each other. */
public final class GasConnections {
    private GasConnections() {}

    public static boolean isNode(BlockState state) {
        return state.getBlock() instanceof GasBlock;
    }

    /**
     * Pipes connect on every face, tanks only vertically, furnaces and propulsers on every face
     * but their front, and air extractors on faces off their facing axis.
     */
    public static boolean hasPort(BlockState state, Direction face) {
        if (state.getBlock() instanceof MythrilPipeBlock)
            return true;
        // Vertical only, matching how GasColumn stacks tanks.
        if (state.getBlock() instanceof MythrilTankBlock) return face.getAxis() == Direction.Axis.Y;
        if (state.getBlock() instanceof MythrilFurnaceBlock)
            return face != state.getValue(MythrilFurnaceBlock.FACING);
        if (state.getBlock() instanceof PropulserBlock)
            return face != state.getValue(PropulserBlock.FACING);
        if (state.getBlock() instanceof AirExtractorBlock)
            return face.getAxis() != state.getValue(AirExtractorBlock.FACING).getAxis();
        return false;
    }

    /** Both endpoints must have a port on the shared face. */
    public static boolean connects(BlockState state, BlockState neighbor, Direction face) {
        // One-sided ports never connect; a pipe against a tank's side stays unconnected.
        return hasPort(state, face) && hasPort(neighbor, face.getOpposite());
    }

    /**
     * True when any of the six faces gained or lost a port, i.e. when connectivity around the
     * block can differ.
     */
    public static boolean portsChanged(BlockState before, BlockState after) {
        for (Direction face : Direction.values()) {
            if (hasPort(before, face) != hasPort(after, face))
                return true;
        }
        return false;
    }

    public static boolean connects(LevelAccessor level, BlockPos pos, Direction face) {
        return level.hasChunkAt(pos) && connects(level, pos, level.getBlockState(pos), face);
    }

    /** Variant taking an already known state for {@code pos}. */
    public static boolean connects(LevelAccessor level, BlockPos pos, BlockState state, Direction face) {
        BlockPos neighborPos = pos.relative(face);
        // An unloaded block on either side counts as unconnected instead of being read.
        if (!level.hasChunkAt(pos) || !level.hasChunkAt(neighborPos)) return false;
        return connects(state, level.getBlockState(neighborPos), face);
    }
}
