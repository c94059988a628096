/*
 * A cave-village structure: a jigsaw village is built at a sampled underground height, and an
 * enclosing cavern piece is sized around the village's bounding box. findGenerationPoint builds
 * the jigsaw pieces once and derives the cavern bounds from them. It rejects the spot if the
 * cavern comes near the build limits, lacks enough terrain above it, or overlaps another
 * underground structure. Otherwise it returns a stub that adds the cavern piece first and then the
 * unchanged village pieces. The cavern receives a seed mixed from the world seed and chunk, plus a
 * protected box and the village footprints.
 */
package net.mellanex.dwarfstyranny.worldgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public final class DwarfVillageStructure extends Structure {
    /**
     * Every numeric field except the pool and start height is optional and has a default. A value
     * outside its stated range fails decoding, so a structure built through the codec always has,
     * for example, caveHeight between 20 and 96.
     */
    public static final MapCodec<DwarfVillageStructure> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                            settingsCodec(instance),
                            StructureTemplatePool.CODEC.fieldOf("start_pool")
                                    .forGetter(structure -> structure.startPool),
                            Codec.intRange(0, 20).optionalFieldOf("size", 1)
                                    .forGetter(structure -> structure.size),
                            HeightProvider.CODEC.fieldOf("start_height")
                                    .forGetter(structure -> structure.startHeight),
                            Codec.intRange(1, 128).optionalFieldOf("max_distance_from_center", 116)
                                    .forGetter(structure -> structure.maxDistanceFromCenter),
                            Codec.intRange(8, 64).optionalFieldOf("cave_margin", 32)
                                    .forGetter(structure -> structure.caveMargin),
                            Codec.intRange(20, 96).optionalFieldOf("cave_height", 24)
                                    .forGetter(structure -> structure.caveHeight),
                            Codec.intRange(2, 10).optionalFieldOf("shell_thickness", 5)
                                    .forGetter(structure -> structure.shellThickness),
                            Codec.intRange(2, 12).optionalFieldOf("floor_thickness", 6)
                                    .forGetter(structure -> structure.floorThickness),
                            Codec.intRange(4, 40).optionalFieldOf("surface_clearance", 10)
                                    .forGetter(structure -> structure.surfaceClearance),
                            Codec.floatRange(0.0F, 0.12F).optionalFieldOf("stalactite_density", 0.012F)
                                    .forGetter(structure -> structure.stalactiteDensity),
                            LiquidSettings.CODEC.optionalFieldOf("liquid_settings", LiquidSettings.IGNORE_WATERLOGGING)
                                    .forGetter(structure -> structure.liquidSettings)
                    )
                    .apply(instance, DwarfVillageStructure::new)
    );

    /**
     * Extra height reserved above floorY plus caveHeight when sizing the cavern box, so the
     * cavern's ceiling may rise up to 7 blocks higher than the nominal cave height.
     */
    private static final int CEILING_VARIATION = 7;

    private final Holder<StructureTemplatePool> startPool;
    private final int size;
    private final HeightProvider startHeight;
    private final int maxDistanceFromCenter;
    private final int caveMargin;
    private final int caveHeight;
    private final int shellThickness;
    private final int floorThickness;
    private final int surfaceClearance;
    private final float stalactiteDensity;
    private final LiquidSettings liquidSettings;

    public DwarfVillageStructure(
            StructureSettings settings,
            Holder<StructureTemplatePool> startPool,
            int size,
            HeightProvider startHeight,
            int maxDistanceFromCenter,
            int caveMargin,
            int caveHeight,
            int shellThickness,
            int floorThickness,
            int surfaceClearance,
            float stalactiteDensity,
            LiquidSettings liquidSettings
    ) {
        super(settings);

        this.startPool = startPool;
        this.size = size;
        this.startHeight = startHeight;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
        this.caveMargin = caveMargin;
        this.caveHeight = caveHeight;
        this.shellThickness = shellThickness;
        this.floorThickness = floorThickness;
        this.surfaceClearance = surfaceClearance;
        this.stalactiteDensity = stalactiteDensity;
        this.liquidSettings = liquidSettings;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // The sampled height fixes the jigsaw start. The start is placed at the chunk's minimum
        // corner, one block below the sample.
        int startY = startHeight.sample(
                context.random(),
                new WorldGenerationContext(
                        context.chunkGenerator(),
                        context.heightAccessor()
                )
        );

        BlockPos startPos = new BlockPos(
                context.chunkPos().getMinBlockX(),
                startY - 1,
                context.chunkPos().getMinBlockZ()
        );

        // The size setting is used as the jigsaw depth. Passing no heightmap keeps the start at
        // the sampled Y instead of moving it to the surface, which is what places the village
        // underground.
        Optional<GenerationStub> jigsawStub = JigsawPlacement.addPieces(
                context,
                startPool,
                Optional.empty(),
                size,
                startPos,
                false,
                Optional.empty(),
                maxDistanceFromCenter,
                PoolAliasLookup.EMPTY,
                DimensionPadding.ZERO,
                liquidSettings
        );

        if (jigsawStub.isEmpty()) {
            return Optional.empty();
        }

        StructurePiecesBuilder jigsawBuilder = jigsawStub.get().getPiecesBuilder();

        // A stub with no pieces would give no bounding box to size the cavern from, so it is
        // rejected like a failed jigsaw.
        if (jigsawBuilder.isEmpty()) {
            return Optional.empty();
        }

        PiecesContainer jigsawPieces = jigsawBuilder.build();

        // Keep jigsaw positions completely unchanged.
        BoundingBox villageBox = jigsawPieces.calculateBoundingBox();

        // The lowest point of any village piece becomes the cavern floor level.
        int floorY = villageBox.minY();

        // Example with the defaults: a village spanning X 100 to 160 gives inner X 68 to 192 with
        // a 32-block margin. With the default 5-block shell, the cavern box spans X 63 to 197.
        int innerMinX = villageBox.minX() - caveMargin;
        int innerMaxX = villageBox.maxX() + caveMargin;
        int innerMinZ = villageBox.minZ() - caveMargin;
        int innerMaxZ = villageBox.maxZ() + caveMargin;
        int maxCeilingY = floorY + caveHeight + CEILING_VARIATION;

        // Example with the defaults and floorY 60: the bottom is 60 - 6 - 5 + 1 = 50, and the top
        // is 60 + 24 + 7 + 5 = 96.
        BoundingBox cavernBox = new BoundingBox(
                innerMinX - shellThickness,
                floorY - floorThickness - shellThickness + 1,
                innerMinZ - shellThickness,
                innerMaxX + shellThickness,
                maxCeilingY + shellThickness,
                innerMaxZ + shellThickness
        );

        int minBuildY = context.heightAccessor().getMinBuildHeight();
        int maxBuildY = context.heightAccessor().getMaxBuildHeight() - 1;

        // A 2-block gap is kept from both the lowest and highest valid Y. The top limit is one
        // less than getMaxBuildHeight because that value is exclusive.
        if (cavernBox.minY() <= minBuildY + 2 || cavernBox.maxY() >= maxBuildY - 2) {
            return Optional.empty();
        }

        // This check runs before the overlap test, so a cavern lacking the required terrain above
        // it is rejected without checking other structures.
        if (!hasEnoughRockAbove(context, cavernBox, surfaceClearance)) {
            return Optional.empty();
        }

        if (DwarfVillageStructureAvoidance.overlapsUndergroundStructure(context, cavernBox)) {
            return Optional.empty();
        }

        // The protected box stays 5 blocks outside the village horizontally, regardless of
        // caveMargin.
        int protectedMinX = villageBox.minX() - 5;
        int protectedMaxX = villageBox.maxX() + 5;
        int protectedMinZ = villageBox.minZ() - 5;
        int protectedMaxZ = villageBox.maxZ() + 5;
        int protectedTopY = calculateProtectedTopY(jigsawPieces, floorY, caveHeight);

        // The same world seed and chunk always give the same seed, so the cavern's shape is
        // reproduced whenever this chunk is regenerated.
        long caveSeed = mixSeed(context.seed(), context.chunkPos());

        DwarfCavernPiece cavernPiece = new DwarfCavernPiece(
                cavernBox,
                innerMinX,
                innerMaxX,
                innerMinZ,
                innerMaxZ,
                protectedMinX,
                protectedMaxX,
                protectedMinZ,
                protectedMaxZ,
                floorY,
                protectedTopY,
                caveHeight,
                shellThickness,
                floorThickness,
                caveSeed,
                stalactiteDensity
        );

        // Each jigsaw piece's bounding box is passed on, not just the combined box, so the cavern
        // piece can tell individual buildings apart.
        cavernPiece.setVillageFootprints(jigsawPieces.pieces().stream()
                .map(StructurePiece::getBoundingBox)
                .toList());

        BlockPos generationPos = jigsawStub.get().position();

        return Optional.of(new GenerationStub(
                generationPos,
                builder -> {
                    // The cavern piece goes first because structure pieces are placed in list
                    // order, so the cavern is carved before the village pieces are placed inside
                    // it. The lambda reuses the pieces already built instead of running the jigsaw
                    // again.
                    builder.addPiece(cavernPiece);

                    for (StructurePiece piece : jigsawPieces.pieces()) {
                        builder.addPiece(piece);
                    }
                }
        ));
    }

    /**
     * The largest piece by X-by-Z area counts as the root; on a tie the first one wins because the
     * comparison is strict. The top starts at floorY + 8 and rises to two blocks above the tallest
     * non-root piece. Example: floorY 60, caveHeight 24, and a child topping out at 70 give 72.
     */
    private static int calculateProtectedTopY(PiecesContainer pieces, int floorY, int caveHeight) {
        StructurePiece rootPiece = null;
        long largestFootprint = -1L;

        for (StructurePiece piece : pieces.pieces()) {
            BoundingBox box = piece.getBoundingBox();
            long footprint = (long) (box.maxX() - box.minX() + 1) * (box.maxZ() - box.minZ() + 1);

            if (footprint > largestFootprint) {
                largestFootprint = footprint;
                rootPiece = piece;
            }
        }

        int top = floorY + 8;
        boolean foundChild = false;

        for (StructurePiece piece : pieces.pieces()) {
            if (piece == rootPiece) {
                continue;
            }

            foundChild = true;
            top = Math.max(top, piece.getBoundingBox().maxY() + 2);
        }

        // With only the root piece, a fixed height of ten blocks above the floor is used instead.
        if (!foundChild) {
            top = floorY + 10;
        }

        // The cap keeps the protected top at least five blocks under the nominal ceiling. With
        // caveHeight in the codec's 20 to 96 range, the result always lies between floorY + 8 and
        // floorY + caveHeight - 5.
        return Math.min(top, floorY + caveHeight - 5);
    }

    /**
     * Samples a 3-by-3 grid made of the cavern box's corners, edge midpoints and centre, using the
     * worldgen surface heightmap. It fails as soon as any single sample is too low, so a cavern
     * under a valley edge is rejected even when most of it is deep enough.
     */
    private static boolean hasEnoughRockAbove(
            GenerationContext context,
            BoundingBox cavernBox,
            int clearance
    ) {
        int minX = cavernBox.minX();
        int maxX = cavernBox.maxX();
        int minZ = cavernBox.minZ();
        int maxZ = cavernBox.maxZ();

        int centerX = Mth.floor((minX + maxX) * 0.5D);
        int centerZ = Mth.floor((minZ + maxZ) * 0.5D);

        int[] xs = new int[] {minX, centerX, maxX};
        int[] zs = new int[] {minZ, centerZ, maxZ};

        // Example: a cavern top of 96 with the default clearance of 10 requires every sampled
        // surface height to be at least 106.
        int requiredSurfaceY = cavernBox.maxY() + clearance;

        for (int x : xs) {
            for (int z : zs) {
                int surfaceY = context.chunkGenerator().getFirstOccupiedHeight(
                        x,
                        z,
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.heightAccessor(),
                        context.randomState()
                );

                if (surfaceY < requiredSurfaceY) {
                    return false;
                }
            }
        }

        return true;
    }

    // Derives a well-mixed per-chunk seed for the cavern shape.
    private static long mixSeed(long worldSeed, ChunkPos chunkPos) {
        // The chunk coordinates are widened to long before multiplying, so the products do not
        // overflow int. The shift-multiply-shift steps use the 64-bit MurmurHash3 finalizer
        // constants to spread small differences between neighbouring chunks across all bits.
        long seed = worldSeed;

        seed ^= chunkPos.x * 341873128712L;
        seed ^= chunkPos.z * 132897987541L;
        seed ^= 0x4D574152465F4341L;

        seed ^= seed >>> 33;
        seed *= 0xFF51AFD7ED558CCDL;
        seed ^= seed >>> 33;
        seed *= 0xC4CEB9FE1A85EC53L;
        seed ^= seed >>> 33;

        return seed;
    }

    @Override
    public StructureType<?> type() {
        return DwarfVillageWorldgen.STRUCTURE_TYPE;
    }
}
