/*
 * Decides whether a dwarf village cavern would collide with vanilla trial chambers, mineshafts or
 * ancient cities by replaying their placement for the same world seed.
 * overlapsUndergroundStructure pads the cavern box, asks candidateChunks for every chunk near it
 * where a random-spread set could start, then generates each structure of that set there and tests
 * its bounding box against the padded box. Sets missing from the registry or using another
 * placement kind are skipped, so they never block a village.
 */
package net.mellanex.dwarfstyranny.worldgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

final class DwarfVillageStructureAvoidance {
    private static final List<ResourceLocation> AVOIDED_SETS = List.of(
            ResourceLocation.withDefaultNamespace("trial_chambers"),
            ResourceLocation.withDefaultNamespace("mineshafts"),
            ResourceLocation.withDefaultNamespace("ancient_cities"));
    /**
     * Extra horizontal reach in blocks around the box, so structures that start outside the cavern
     * but extend into it are still found.
     */
    private static final int SEARCH_REACH = 192;
    /**
     * Blocks of padding kept between the cavern and any avoided structure.
     */
    private static final int CLEARANCE = 4;

    private DwarfVillageStructureAvoidance() {
    }

    static boolean overlapsUndergroundStructure(Structure.GenerationContext context, BoundingBox cavernBox) {
        Registry<StructureSet> registry = context.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        // The padded box is used for both the candidate search and the intersection test.
        BoundingBox protectedBox = cavernBox.inflatedBy(CLEARANCE);
        for (ResourceLocation id : AVOIDED_SETS) {
            StructureSet set = registry.get(id);
            if (set == null || !(set.placement() instanceof RandomSpreadStructurePlacement placement)) {
                continue;
            }
            for (ChunkPos candidate : candidateChunks(placement, context.seed(), protectedBox)) {
                for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                    Structure structure = entry.structure().value();
                    // Skipped so a set that also lists the dwarf village never counts the village
                    // as colliding with itself.
                    if (structure instanceof DwarfVillageStructure) {
                        continue;
                    }
                    // Builds the full structure start for the candidate chunk, using the
                    // structure's own biome filter, so an invalid start means it would not
                    // actually spawn there.
                    StructureStart start = structure.generate(context.registryAccess(), context.chunkGenerator(),
                            context.biomeSource(), context.randomState(), context.structureTemplateManager(),
                            context.seed(), candidate, 0, context.heightAccessor(), structure.biomes()::contains);
                    if (start.isValid() && start.getBoundingBox().intersects(protectedBox)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static List<ChunkPos> candidateChunks(RandomSpreadStructurePlacement placement, long seed, BoundingBox box) {
        // Shifting right by 4 is a floor division by 16, giving the correct chunk for negative
        // blocks too: minX -10 gives -202 >> 4 = -13.
        int minChunkX = (box.minX() - SEARCH_REACH) >> 4;
        int maxChunkX = (box.maxX() + SEARCH_REACH) >> 4;
        int minChunkZ = (box.minZ() - SEARCH_REACH) >> 4;
        int maxChunkZ = (box.maxZ() + SEARCH_REACH) >> 4;
        int spacing = placement.spacing();
        List<ChunkPos> candidates = new ArrayList<>();
        // floorDiv finds the placement region holding each chunk; with spacing 20, chunk -13 lies
        // in region -1.
        for (int regionX = Math.floorDiv(minChunkX, spacing); regionX <= Math.floorDiv(maxChunkX, spacing); regionX++) {
            for (int regionZ = Math.floorDiv(minChunkZ, spacing); regionZ <= Math.floorDiv(maxChunkZ, spacing); regionZ++) {
                // Each region holds at most one possible start, which is seeded from the region's
                // corner chunk.
                ChunkPos candidate = placement.getPotentialStructureChunk(seed, regionX * spacing, regionZ * spacing);
                // Starts outside the chunk window or rejected by the placement's extra rules are
                // dropped.
                if (candidate.x >= minChunkX && candidate.x <= maxChunkX
                        && candidate.z >= minChunkZ && candidate.z <= maxChunkZ
                        && placement.applyAdditionalChunkRestrictions(candidate.x, candidate.z, seed)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates;
    }
}
