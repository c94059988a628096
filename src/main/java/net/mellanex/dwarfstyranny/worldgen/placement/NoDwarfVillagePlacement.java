/*
 * A placement filter that refuses any feature position lying in a square zone around the predicted
 * start of a village. It rebuilds the random-spread village grid from the world seed and its own
 * spacing, separation and salt constants. It asks that grid for the candidate start chunk of the
 * position's own grid cell and of the eight neighbouring cells. It rejects the position if it lies
 * within 128 blocks on both axes of any candidate's estimated centre.
 */
package net.mellanex.dwarfstyranny.worldgen.placement;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

public final class NoDwarfVillagePlacement extends PlacementFilter {
    /**
     * The filter has no configuration, so one shared instance serves every use and the unit codec
     * always decodes to it.
     */
    public static final NoDwarfVillagePlacement INSTANCE = new NoDwarfVillagePlacement();
    public static final MapCodec<NoDwarfVillagePlacement> CODEC = MapCodec.unit(INSTANCE);

    // Village placement grid settings.
    private static final int VILLAGE_SPACING = 25;
    private static final int VILLAGE_SEPARATION = 10;
    private static final int VILLAGE_SALT = 1891645366;

    // Half-width of the square exclusion zone around each village center.
    private static final int EXCLUSION_RADIUS_BLOCKS = 128;

    // Offset from the start chunk's corner to the approximate village center.
    private static final int VILLAGE_CENTER_OFFSET_X = 22;
    private static final int VILLAGE_CENTER_OFFSET_Z = 24;

    /**
     * Only used to compute candidate start chunks; it must match the grid the villages actually
     * use, or the zones will sit in the wrong places.
     */
    private static final RandomSpreadStructurePlacement VILLAGE_PLACEMENT =
            new RandomSpreadStructurePlacement(
                    VILLAGE_SPACING,
                    VILLAGE_SEPARATION,
                    RandomSpreadType.LINEAR,
                    VILLAGE_SALT
            );

    private NoDwarfVillagePlacement() {
    }

    @Override
    protected boolean shouldPlace(
            PlacementContext context,
            RandomSource random,
            BlockPos pos
    ) {
        long seed = context.getLevel().getSeed();

        // An arithmetic shift floors toward negative infinity, so block -1 gives chunk -1 rather
        // than 0.
        int sourceChunkX = pos.getX() >> 4;
        int sourceChunkZ = pos.getZ() >> 4;

        // Check the surrounding village cells as well as the current one.
        for (int regionOffsetX = -VILLAGE_SPACING; regionOffsetX <= VILLAGE_SPACING; regionOffsetX += VILLAGE_SPACING) {
            for (int regionOffsetZ = -VILLAGE_SPACING; regionOffsetZ <= VILLAGE_SPACING; regionOffsetZ += VILLAGE_SPACING) {
                ChunkPos candidate = VILLAGE_PLACEMENT.getPotentialStructureChunk(
                        seed,
                        sourceChunkX + regionOffsetX,
                        sourceChunkZ + regionOffsetZ
                );

                // Example: candidate chunk (10, -3) has its corner at block (160, -48), so the
                // estimated centre is (182, -24).
                int villageCenterX = candidate.getMinBlockX() + VILLAGE_CENTER_OFFSET_X;
                int villageCenterZ = candidate.getMinBlockZ() + VILLAGE_CENTER_OFFSET_Z;

                int dx = pos.getX() - villageCenterX;
                int dz = pos.getZ() - villageCenterZ;

                // Both axes are tested separately, so the zone is a 257-by-257 block square rather
                // than a circle.
                if (Math.abs(dx) <= EXCLUSION_RADIUS_BLOCKS
                        && Math.abs(dz) <= EXCLUSION_RADIUS_BLOCKS) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public PlacementModifierType<?> type() {
        return DwarfVillagePlacementTypes.NO_DWARF_VILLAGE;
    }
}
