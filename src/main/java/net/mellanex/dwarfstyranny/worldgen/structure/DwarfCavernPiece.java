/*
 * Carves a sealed, noise-shaped cavern around a village area during chunk generation, then adds
 * stone columns and stalactites inside it. For each chunk, postProcess clips the piece's box to
 * that chunk and asks interiorColumn for an air mask over the clipped area plus padding.
 * carveSealedVolume writes that air and a rock shell around it; columns and stalactites are then
 * drawn over the result. Every shape decision comes from hash and valueNoise keyed by caveSeed, so
 * chunks generated separately recompute the same cavern and agree at their borders. The village
 * footprints are saved and restored through NBT with the geometry fields, and they keep a flat
 * floor and open space near the village.
 */
package net.mellanex.dwarfstyranny.worldgen.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * Every field is fixed at construction except villageFootprints, which setVillageFootprints may
 * replace; all geometry is recomputed on demand from these fields, so nothing else has to be
 * cached between chunks.
 */
public final class DwarfCavernPiece extends StructurePiece {
    /**
     * Added on top of floorY + caveHeight to give the highest ceiling getCeilingY can return.
     */
    private static final int CEILING_VARIATION = 7;
    /**
     * Lowest ceiling height above floorY anywhere in the cavern, used as one of the two lower
     * bounds in getCeilingY.
     */
    private static final int OPEN_APRON = 13;
    /**
     * How far beyond the chunk edges stalactite centres are scanned, so the parts of neighbouring
     * stalactites that fall inside this chunk are still drawn.
     */
    private static final int STALACTITE_REACH = 9;

    /**
     * The inner box sets the cavern's centre and its X and Z radii for every normalized distance;
     * columns and stalactites scan only inside it, inset by a few blocks.
     */
    private final int innerMinX;
    private final int innerMaxX;
    private final int innerMinZ;
    private final int innerMaxZ;
    /**
     * The protected box is read only by defaultFootprints, which shrinks it by 5 blocks on each
     * horizontal side.
     */
    private final int protectedMinX;
    private final int protectedMaxX;
    private final int protectedMinZ;
    private final int protectedMaxZ;
    /**
     * Floor height inside the village footprints; getFloorY only adds a rise of zero or more to
     * it, so no floor is lower.
     */
    private final int floorY;
    /**
     * Below protectedTopY + 2 the wall follows village clearance. The ceiling is kept at least 4
     * above it, and stalactite tips stop at least 2 above it.
     */
    private final int protectedTopY;
    private final int caveHeight;
    /**
     * Used as the solid margin at the top and bottom of the box and as the padding and largest
     * radius of the rock shell in carveSealedVolume.
     */
    private final int shellThickness;
    /**
     * Extra downward reach of the rock shell below air cells, giving a thicker floor than ceiling.
     */
    private final int floorThickness;
    private final long caveSeed;
    /**
     * Chance, from 0 to 1, that a cell is a stalactite candidate before the spacing check in
     * isStalactiteCenter.
     */
    private final float stalactiteDensity;
    /**
     * Never empty: both constructors fall back to defaultFootprints and the setter rejects an
     * empty list, so distanceFromVillage always returns a finite value.
     */
    private List<BoundingBox> villageFootprints;

    public DwarfCavernPiece(
            BoundingBox boundingBox,
            int innerMinX,
            int innerMaxX,
            int innerMinZ,
            int innerMaxZ,
            int protectedMinX,
            int protectedMaxX,
            int protectedMinZ,
            int protectedMaxZ,
            int floorY,
            int protectedTopY,
            int caveHeight,
            int shellThickness,
            int floorThickness,
            long caveSeed,
            float stalactiteDensity
    ) {
        super(DwarfVillageWorldgen.CAVERN_PIECE_TYPE, 0, boundingBox);
        this.innerMinX = innerMinX;
        this.innerMaxX = innerMaxX;
        this.innerMinZ = innerMinZ;
        this.innerMaxZ = innerMaxZ;
        this.protectedMinX = protectedMinX;
        this.protectedMaxX = protectedMaxX;
        this.protectedMinZ = protectedMinZ;
        this.protectedMaxZ = protectedMaxZ;
        this.floorY = floorY;
        this.protectedTopY = protectedTopY;
        this.caveHeight = caveHeight;
        this.shellThickness = shellThickness;
        this.floorThickness = floorThickness;
        this.caveSeed = caveSeed;
        this.stalactiteDensity = stalactiteDensity;
        // Must come after the assignments above, because defaultFootprints reads the protected
        // bounds, floorY and protectedTopY.
        this.villageFootprints = defaultFootprints();
    }

    public DwarfCavernPiece(CompoundTag tag) {
        super(DwarfVillageWorldgen.CAVERN_PIECE_TYPE, tag);
        this.innerMinX = tag.getInt("InnerMinX");
        this.innerMaxX = tag.getInt("InnerMaxX");
        this.innerMinZ = tag.getInt("InnerMinZ");
        this.innerMaxZ = tag.getInt("InnerMaxZ");
        this.protectedMinX = tag.getInt("ProtectedMinX");
        this.protectedMaxX = tag.getInt("ProtectedMaxX");
        this.protectedMinZ = tag.getInt("ProtectedMinZ");
        this.protectedMaxZ = tag.getInt("ProtectedMaxZ");
        this.floorY = tag.getInt("FloorY");
        this.protectedTopY = tag.getInt("ProtectedTopY");
        this.caveHeight = tag.getInt("CaveHeight");
        this.shellThickness = tag.getInt("ShellThickness");
        this.floorThickness = tag.getInt("FloorThickness");
        this.caveSeed = tag.getLong("CaveSeed");
        this.stalactiteDensity = tag.getFloat("StalactiteDensity");
        // Each footprint was saved as six ints in the order minX, minY, minZ, maxX, maxY, maxZ.
        // Entries of any other length are skipped, and if none are valid the default footprint is
        // used instead.
        List<BoundingBox> footprints = new ArrayList<>();
        ListTag saved = tag.getList("VillageFootprints", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < saved.size(); i++) {
            int[] b = saved.getIntArray(i);
            if (b.length == 6) {
                footprints.add(new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]));
            }
        }
        this.villageFootprints = footprints.isEmpty() ? defaultFootprints() : List.copyOf(footprints);
    }

    /**
     * Replaces the footprints that keep the village area flat and open. An empty list is refused
     * to keep the non-empty invariant; each box is copied, and the stored list is unmodifiable.
     */
    public void setVillageFootprints(List<BoundingBox> footprints) {
        if (footprints.isEmpty()) {
            throw new IllegalArgumentException("Village footprint cannot be empty");
        }
        this.villageFootprints = footprints.stream()
                .map(b -> new BoundingBox(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()))
                .toList();
    }

    private List<BoundingBox> defaultFootprints() {
        return List.of(new BoundingBox(protectedMinX + 5, floorY, protectedMinZ + 5, protectedMaxX - 5, protectedTopY, protectedMaxZ - 5));
    }

    /**
     * Horizontal distance to the nearest footprint, taking the minimum over all boxes; it is 0 for
     * any cell inside or on the edge of a box. Y is ignored.
     */
    private double distanceFromVillage(int x, int z) {
        double distance = Double.POSITIVE_INFINITY;
        for (BoundingBox box : villageFootprints) {
            distance = Math.min(distance, distanceOutsideRect(x, z, box.minX(), box.maxX(), box.minZ(), box.maxZ()));
        }
        return distance;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("InnerMinX", innerMinX);
        tag.putInt("InnerMaxX", innerMaxX);
        tag.putInt("InnerMinZ", innerMinZ);
        tag.putInt("InnerMaxZ", innerMaxZ);
        tag.putInt("ProtectedMinX", protectedMinX);
        tag.putInt("ProtectedMaxX", protectedMaxX);
        tag.putInt("ProtectedMinZ", protectedMinZ);
        tag.putInt("ProtectedMaxZ", protectedMaxZ);
        tag.putInt("FloorY", floorY);
        tag.putInt("ProtectedTopY", protectedTopY);
        tag.putInt("CaveHeight", caveHeight);
        tag.putInt("ShellThickness", shellThickness);
        tag.putInt("FloorThickness", floorThickness);
        tag.putLong("CaveSeed", caveSeed);
        tag.putFloat("StalactiteDensity", stalactiteDensity);
        ListTag footprints = new ListTag();
        for (BoundingBox b : villageFootprints) {
            footprints.add(new IntArrayTag(new int[]{b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()}));
        }
        tag.put("VillageFootprints", footprints);
    }

    @Override
    public void postProcess(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            BlockPos pivot
    ) {
        // Clips the piece's box to the chunk so carving writes only inside this chunk. If they do
        // not overlap, min exceeds max and carveSealedVolume returns at once.
        int minX = Math.max(boundingBox.minX(), chunkBox.minX());
        int maxX = Math.min(boundingBox.maxX(), chunkBox.maxX());
        int minZ = Math.max(boundingBox.minZ(), chunkBox.minZ());
        int maxZ = Math.min(boundingBox.maxZ(), chunkBox.maxZ());

        // Order matters: carving writes air over the whole interior, so columns and stalactites
        // must come after it or they would be erased.
        carveSealedVolume(level, minX, maxX, minZ, maxZ);
        generateColumns(level, chunkBox);
        generateStalactites(level, chunkBox);
    }

    /**
     * Builds one column's air mask, indexed by y - boundingBox.minY(). A cell is air when its
     * warped wall distance is at or below the blended boundary. Columns outside the piece's box
     * are all solid.
     */
    private boolean[] interiorColumn(int x, int z) {
        boolean[] air = new boolean[boundingBox.getYSpan()];
        if (x < boundingBox.minX() || x > boundingBox.maxX()
                || z < boundingBox.minZ() || z > boundingBox.maxZ()) {
            return air;
        }

        double centerX = getCenterX();
        double centerZ = getCenterZ();
        double radiusX = getRadiusX();
        double radiusZ = getRadiusZ();
        double normalizedDistance = getNormalizedDistance(x, z, centerX, centerZ, radiusX, radiusZ);
        int localFloorY = getFloorY(x, z, normalizedDistance);
        int localCeilingY = getCeilingY(x, z, normalizedDistance);
        double apronDistance = distanceFromVillage(x, z);
        double armWeight = getCrossArmWeight(x, z);
        // Width of the open area kept around the village: 7 blocks plus up to 6 more along the
        // cross arms, with about ±3 of noise. The loop keeps at least 5.
        double apronWidth = 7.0
                + Math.pow(armWeight, 2.0) * 6.0
                + valueNoise(x / 19.0, z / 19.0, 6072113L) * 2.0
                + valueNoise(x / 8.0, z / 8.0, 7451693L);
        // Blocks from this column to the nearest side of the piece's box in X or Z, used below to
        // keep air away from the box sides.
        int boxEdge = Math.min(
                Math.min(x - boundingBox.minX(), boundingBox.maxX() - x),
                Math.min(z - boundingBox.minZ(), boundingBox.maxZ() - z)
        );

        // Air is limited to rows above the local floor and below the local ceiling, with
        // shellThickness solid rows left at both the bottom and top of the box.
        for (int y = Math.max(localFloorY + 1, boundingBox.minY() + shellThickness);
             y < Math.min(localCeilingY, boundingBox.maxY() - shellThickness + 1); y++) {
            double wallDistance = getWallDistanceAtY(x, y, z, centerX, centerZ, radiusX, radiusZ);
            double interiorBoundary = getBoundaryAtY(x, y, z, localFloorY, localCeilingY);
            double wallRelief = valueNoise((x + y * 1.10) / 10.0, (z - y * 0.80) / 10.0, 5206331L) * 3.0
                    + valueNoise((x - y * 0.50) / 4.5, (z + y * 0.70) / 4.5, 10820466L) * 1.2;
            // wallDistance <= clearance holds exactly when apronDistance is at most the apron
            // width. Low rows within the apron therefore become air no matter how the natural wall
            // is shaped.
            double clearance = wallDistance + (Math.max(5.0, apronWidth + wallRelief) - apronDistance)
                    / Math.min(radiusX, radiusZ);
            // Goes from 0 at protectedTopY + 2 to 1 at protectedTopY + 10. Below that band the
            // village clearance rules, and above it the natural arched profile takes over.
            double release = smoothstep01((y - protectedTopY - 2.0) / 8.0);
            double buildingBoundary = Mth.lerp(release, clearance, interiorBoundary);
            double blendWidth = 3.0 / Math.min(radiusX, radiusZ);
            // blend is 1 when the two boundaries are equal and falls to 0 once they differ by
            // blendWidth. The squared term rounds the crease of the max, adding at most a quarter
            // of blendWidth, and it fades out as release rises.
            double blend = Math.max(0.0, 1.0 - Math.abs(interiorBoundary - buildingBoundary) / blendWidth);
            interiorBoundary = Math.max(interiorBoundary, buildingBoundary) + blend * blend * blendWidth * 0.25 * (1.0 - release);
            double edgeInset = shellThickness + 2.0 + positiveNoise((x + y * 0.7) / 11.0, (z - y * 0.5) / 11.0, 5347955L) * 5.0;
            // With k = (boxEdge - edgeInset) / minRadius, the test wallDistance <= min(boundary,
            // wallDistance + k) fails whenever k < 0. Air therefore stays at least shellThickness
            // + 2 to + 7 blocks from the box sides, leaving room for the shell.
            interiorBoundary = Math.min(interiorBoundary, wallDistance + (boxEdge - edgeInset) / Math.min(radiusX, radiusZ));
            if (wallDistance <= interiorBoundary) {
                air[y - boundingBox.minY()] = true;
            }
        }
        return air;
    }

    /**
     * Writes air for the interior and a rock shell of up to shellThickness blocks around it, with
     * a deeper reach under the floor, so the cavern is closed off from surrounding terrain. Solid
     * cells outside the shell are left as they were.
     */
    private void carveSealedVolume(WorldGenLevel level, int minX, int maxX, int minZ, int maxZ) {
        if (minX > maxX || minZ > maxZ) {
            return;
        }

        // The mask is computed padding blocks beyond the clipped area, because shell cells at the
        // chunk edge depend on air in the neighbouring chunk.
        int padding = shellThickness;
        int width = maxX - minX + 1 + padding * 2;
        int depth = maxZ - minZ + 1 + padding * 2;
        int height = boundingBox.getYSpan();
        boolean[][] air = new boolean[width * depth][];
        int[][] distanceX = new int[width * depth][height];
        int maxDistanceSquared = padding * padding;

        // Column masks are stored flat at index x * depth + z, with x and z local to the padded
        // grid.
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                air[x * depth + z] = interiorColumn(minX + x - padding, minZ + z - padding);
            }
        }

        // First pass of a separable distance: for each cell, the smallest dx² to an air cell in
        // the same row within ±padding along X. Only x in the unpadded range is filled, which is
        // all the second pass reads.
        for (int x = padding; x < width - padding; x++) {
            for (int z = 0; z < depth; z++) {
                int[] target = distanceX[x * depth + z];
                // padding² + 1 means no air within reach; anything above maxDistanceSquared is
                // treated that way later.
                Arrays.fill(target, maxDistanceSquared + 1);
                for (int dx = -padding; dx <= padding; dx++) {
                    boolean[] source = air[(x + dx) * depth + z];
                    int distanceSquared = dx * dx;
                    for (int y = 0; y < height; y++) {
                        if (source[y]) {
                            target[y] = Math.min(target[y], distanceSquared);
                        }
                    }
                }
            }
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Second pass along Z: the minimum of distanceX + dz² over the window gives the exact
        // squared horizontal distance to the nearest air cell in the (2 * padding + 1)² square, at
        // every height.
        for (int x = padding; x < width - padding; x++) {
            for (int z = padding; z < depth - padding; z++) {
                int[] horizontalDistance = new int[height];
                Arrays.fill(horizontalDistance, maxDistanceSquared + 1);
                for (int dz = -padding; dz <= padding; dz++) {
                    int[] source = distanceX[x * depth + z + dz];
                    int distanceSquared = dz * dz;
                    for (int y = 0; y < height; y++) {
                        horizontalDistance[y] = Math.min(horizontalDistance[y], source[y] + distanceSquared);
                    }
                }

                boolean[] column = air[x * depth + z];
                int worldX = minX + x - padding;
                int worldZ = minZ + z - padding;
                // floorReach lies between 0 and floorThickness and only lengthens the shell's
                // downward reach, making the floor rock thicker in some places.
                double broadRelief = valueNoise(worldX / 23.0, worldZ / 23.0, 3777991L);
                double floorReach = floorThickness * smoothstep01(0.5
                        + valueNoise(worldX / 19.0, worldZ / 19.0, 5429425L) * 0.65
                        + valueNoise(worldX / 7.0, worldZ / 7.0, 10583907L) * 0.30);

                for (int y = 0; y < height; y++) {
                    int worldY = boundingBox.minY() + y;
                    // Air cells are written unconditionally, apart from bedrock, which the setters
                    // keep.
                    if (column[y]) {
                        setAir(level, cursor, worldX, worldY, worldZ);
                        continue;
                    }

                    double relief = smoothstep01(0.5
                            + broadRelief * 0.45
                            + valueNoise((worldX + worldY * 0.80) / 9.0, (worldZ - worldY * 0.60) / 9.0, 8111153L) * 0.40
                            + valueNoise((worldX - worldY * 0.40) / 4.0, (worldZ + worldY * 0.70) / 4.0, 2680233L) * 0.20);
                    // Shell radius varies with noise between 2 and padding; for example, with
                    // padding 6 and relief 0.5 the radius is 2 + 4 * 0.5 = 4.
                    double radius = 2.0 + (padding - 2.0) * relief;
                    // Looks for air in rows from padding below to padding + floorThickness above;
                    // the first ellipsoid hit makes the cell rock, and the break skips the rest.
                    for (int sourceY = Math.max(0, y - padding); sourceY <= Math.min(height - 1, y + padding + floorThickness); sourceY++) {
                        if (horizontalDistance[sourceY] > maxDistanceSquared) {
                            continue;
                        }
                        int dy = sourceY - y;
                        // A positive dy means the air is above this cell, so the cell is floor and
                        // gets the taller radius. Rock below the cavern reaches deeper than rock
                        // above it.
                        double verticalRadius = radius + (dy > 0 ? floorReach : 0.0);
                        if (horizontalDistance[sourceY] / (radius * radius)
                                + dy * dy / (verticalRadius * verticalRadius) <= 1.0) {
                            setRock(level, cursor, worldX, worldY, worldZ);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the wall threshold for one row as a fraction of the normalized radius. It is about
     * 0.73 at floor and ceiling and about 1.07 at mid-height, so walls bulge outward, plus noise
     * warps.
     */
    private double getBoundaryAtY(int x, int y, int z, int localFloorY, int localCeilingY) {
        double height = Math.max(1.0, localCeilingY - localFloorY);
        double t = Mth.clamp((y - localFloorY) / height, 0.0, 1.0);
        double arch = Math.sin(Math.PI * t);
        double profile = 0.73 + arch * 0.34;
        double verticalWarp = valueNoise((x + y * 1.37) / 24.0, (z - y * 0.91) / 24.0, 4886321L) * 0.18;
        double mediumWarp = valueNoise((x - y * 0.63) / 11.0, (z + y * 1.11) / 11.0, 9550914L) * 0.105;
        double fineWarp = valueNoise((x + y * 0.31) / 5.5, (z + y * 0.47) / 5.5, 7590569L) * 0.04;
        double horizontalShape = valueNoise(x / 34.0, z / 34.0, 1264035L) * 0.16
                + valueNoise(x / 15.0, z / 15.0, 6827829L) * 0.09;
        double asymmetric = valueNoise((x + y * 0.8) / 18.0, (z + 17.0) / 18.0, 2981457L)
                * (0.04 + Math.abs(t - 0.5) * 0.08);
        // Gaussian bands near 27% and 69% of the height push the wall in or out a little, forming
        // ledges.
        double shelfLowShape = Math.exp(-Math.pow((t - 0.27) / 0.10, 2.0));
        double shelfHighShape = Math.exp(-Math.pow((t - 0.69) / 0.12, 2.0));
        double shelves = shelfLowShape * valueNoise(x / 14.0, z / 14.0, 8204708L) * 0.075
                + shelfHighShape * valueNoise(x / 17.0, z / 17.0, 3837009L) * 0.06;
        // The 0.46 floor keeps a minimum opening in every row even where the noise terms are
        // strongly negative.
        return Math.max(0.46, profile + horizontalShape + verticalWarp + mediumWarp + fineWarp + asymmetric + shelves);
    }

    /**
     * Ceiling height lies between minimum and maximum, set by the roof relief and lowered near the
     * rim. For floorY 0, caveHeight 40 and protectedTopY 20: minimum = max(13, 24) = 24, maximum =
     * max(24, 47) = 47, and roofFraction 0.5 gives 24 + floor(23 * 0.5) = 35.
     */
    private int getCeilingY(int x, int z, double normalizedDistance) {
        double verticalScale = Mth.clamp(caveHeight / 48.0, 0.45, 1.0);
        // Zero up to normalized distance 0.56, rising smoothly to 1 at the rim, where edgeDrop
        // reaches 10 to 20 blocks scaled by verticalScale.
        double edge = smoothstep01((normalizedDistance - 0.56) / 0.44);
        int edgeDrop = Mth.floor(edge * (10.0 + positiveNoise(x / 17.0, z / 17.0, 4485841L) * 10.0) * verticalScale);
        int minimum = Math.max(floorY + OPEN_APRON, protectedTopY + 4);
        int maximum = Math.max(minimum, floorY + caveHeight + CEILING_VARIATION);
        double warpX = x + valueNoise(x / 31.0, z / 31.0, 9517866L) * 9.0;
        double warpZ = z + valueNoise(x / 31.0, z / 31.0, 8496444L) * 9.0;
        double relief = valueNoise(warpX / 24.0, warpZ / 24.0, 8013265L) * 0.56
                + valueNoise(warpX / 10.0, warpZ / 10.0, 3104145L) * 0.29
                + valueNoise(x / 4.5, z / 4.5, 7126833L) * 0.15;
        double roofFraction = smoothstep01(0.5 + relief * 0.72);
        double edgeFraction = edgeDrop / Math.max(1.0, caveHeight);
        // The rim lowers the roof fraction by up to 65%, never further, so the ceiling always
        // stays at or above minimum.
        roofFraction *= 1.0 - Math.min(0.65, edgeFraction);
        return minimum + Mth.floor((maximum - minimum) * roofFraction);
    }

    /**
     * Floor height is exactly floorY inside a footprint. Outside, a bank rises toward the walls
     * once past a flat margin around the village. Rise is clamped at zero, so the floor never
     * drops below floorY.
     */
    private int getFloorY(int x, int z, double normalizedDistance) {
        double cityDistance = distanceFromVillage(x, z);
        if (cityDistance <= 0.0) {
            return floorY;
        }

        double flatExtension = 3.0
                + positiveNoise(x / 21.0, z / 21.0, 7045423L) * 9.0
                + valueNoise(x / 8.0, z / 8.0, 1682243L) * 2.0;
        // The flat margin keeps its full width along the cross arms and shrinks to 10% at the
        // diagonals, using getCrossArmWeight squared.
        flatExtension *= 0.10 + Math.pow(getCrossArmWeight(x, z), 2.0) * 0.90;
        double outsideCity = Math.max(0.0, cityDistance - flatExtension);
        double cityReleaseWidth = 8.0 + positiveNoise(x / 18.0, z / 18.0, 4302802L) * 6.0;
        // cityBlend goes from 0 at the end of the flat margin to 1 about 8 to 14 blocks further
        // out.
        double cityBlend = smoothstep01(outsideCity / cityReleaseWidth);

        double minRadius = Math.max(1.0, Math.min(getRadiusX(), getRadiusZ()));
        double edgeDistance = Math.max(0.0, (1.0 - normalizedDistance) * minRadius);
        double warpedEdgeDistance = edgeDistance
                + valueNoise(x / 15.0, z / 15.0, 2847172L) * 4.2
                + valueNoise(x / 7.0, z / 7.0, 6962457L) * 1.6;
        double slopeReach = 38.0
                + positiveNoise(x / 24.0, z / 24.0, 5489063L) * 12.0
                + positiveNoise(x / 10.0, z / 10.0, 7971539L) * 5.0;
        // wallBlend is 1 at the warped wall and 0 once the cell is slopeReach blocks (roughly 38
        // to 55) inward from it.
        double wallBlend = smoothstep01((slopeReach - warpedEdgeDistance) / slopeReach);
        double slopeBlend = cityBlend * wallBlend;

        double maxBank = Mth.clamp(caveHeight * 0.42, 6.0, 10.5);
        double bankHeight = maxBank * (0.76 + positiveNoise(x / 17.0, z / 17.0, 5993172L) * 0.42);
        // The bank height is at most 6 to 10.5 blocks before noise scaling, and the 1.18 power
        // keeps it low until close to the wall.
        double naturalSlope = Math.pow(slopeBlend, 1.18) * bankHeight;

        double broadRelief = valueNoise(x / 18.0, z / 18.0, 4966433L) * 2.4 * slopeBlend;
        double mediumRelief = valueNoise(x / 9.0, z / 9.0, 2986306L) * 1.45 * slopeBlend;
        double fineRelief = valueNoise(x / 4.5, z / 4.5, 7291314L) * 0.55 * slopeBlend;
        double talusBand = Math.pow(wallBlend, 2.0) * cityBlend;
        double talus = talusBand * (1.0 + positiveNoise(x / 11.0, z / 11.0, 1697445L) * 3.4);
        double shallowUndulation = valueNoise(x / 20.0, z / 20.0, 2675889L) * 0.75
                * cityBlend * (1.0 - wallBlend);
        double rise = naturalSlope + broadRelief + mediumRelief + fineRelief + talus + shallowUndulation;
        // Negative noise near the village is cut off by the max, so those cells stay at floorY.
        return floorY + Mth.floor(Math.max(0.0, rise));
    }

    /**
     * Places stone columns at deterministic centres. The scan reaches 3 blocks past the chunk, so
     * columns centred just outside can still draw their part inside it.
     */
    private void generateColumns(WorldGenLevel level, BoundingBox chunkBox) {
        int scanMinX = Math.max(innerMinX + 4, chunkBox.minX() - 3);
        int scanMaxX = Math.min(innerMaxX - 4, chunkBox.maxX() + 3);
        int scanMinZ = Math.max(innerMinZ + 4, chunkBox.minZ() - 3);
        int scanMaxZ = Math.min(innerMaxZ - 4, chunkBox.maxZ() + 3);
        double centerX = getCenterX();
        double centerZ = getCenterZ();
        double radiusX = getRadiusX();
        double radiusZ = getRadiusZ();

        for (int x = scanMinX; x <= scanMaxX; x++) {
            for (int z = scanMinZ; z <= scanMaxZ; z++) {
                if (!isColumnCenter(x, z)) {
                    continue;
                }
                double urbanDistance = distanceFromVillage(x, z);
                // No column within 14 blocks of a footprint, leaving the village surroundings
                // open.
                if (urbanDistance <= 14.0) {
                    continue;
                }
                double distance = getNormalizedDistance(x, z, centerX, centerZ, radiusX, radiusZ);
                // Keeps centres well inside the rim, at least 0.12 of normalized distance inside
                // the noisy boundary.
                if (distance > getBoundaryNoise(x, z) - 0.12) {
                    continue;
                }
                int floor = getFloorY(x, z, distance);
                int ceiling = getCeilingY(x, z, distance);
                // Column is skipped where the floor-to-ceiling gap is under 12 blocks.
                if (ceiling - floor < 12) {
                    continue;
                }
                // Base radius lies in [1.4, 2.9), and lean in [-0.55, 0.55) blocks of total tilt,
                // all from hashes so every chunk gets the same values.
                float radius = (float) (1.4 + unit(hash(x, z, 7514705L)) * 1.5);
                double leanX = signed(hash(x, z, 1099867L)) * 0.55;
                double leanZ = signed(hash(x, z, 8634145L)) * 0.55;
                generateColumn(level, chunkBox, x, z, floor + 1, ceiling - 1, radius, leanX, leanZ);
            }
        }
    }

    /**
     * Draws a column from startY to endY as a stack of noisy horizontal ellipses, writing only
     * blocks inside chunkBox. It does not consult the air mask, so it fills whatever is there.
     */
    private void generateColumn(
            WorldGenLevel level,
            BoundingBox chunkBox,
            int originX,
            int originZ,
            int startY,
            int endY,
            float baseRadius,
            double leanX,
            double leanZ
    ) {
        int height = Math.max(1, endY - startY + 1);
        for (int y = startY; y <= endY; y++) {
            double t = (double) (y - startY) / Math.max(1, height - 1);
            // endFlare is 1 at both ends and 0 at mid-height, so the radius goes from 0.86× at the
            // middle to 1.2× at the ends of the base.
            double endFlare = Math.pow(Math.abs(t - 0.5) * 2.0, 1.7);
            double radius = baseRadius * (0.86 + endFlare * 0.34);
            radius += valueNoise((originX + y * 0.37) / 4.2, (originZ - y * 0.29) / 4.2, 2718401L) * 0.32;
            radius = Math.max(0.9, radius);
            // Centre moves linearly from -lean/2 at the bottom to +lean/2 at the top, plus up to
            // ±0.4 of wobble.
            double cx = originX + leanX * (t - 0.5) + valueNoise((originX + y) / 6.0, (originZ - y) / 6.0, 10755954L) * 0.4;
            double cz = originZ + leanZ * (t - 0.5) + valueNoise((originX - y) / 6.0, (originZ + y) / 6.0, 4098577L) * 0.4;
            int minDx = Mth.floor(-radius - 1.0);
            int maxDx = Mth.floor(radius + 1.0);
            int minDz = Mth.floor(-radius - 1.0);
            int maxDz = Mth.floor(radius + 1.0);
            for (int dx = minDx; dx <= maxDx; dx++) {
                for (int dz = minDz; dz <= maxDz; dz++) {
                    double px = originX + dx + 0.5;
                    double pz = originZ + dz + 0.5;
                    double distX = (px - cx) / radius;
                    double distZ = (pz - cz) / Math.max(0.8, radius * (0.88 + positiveNoise(px / 3.1, pz / 3.1, 7085989L) * 0.28));
                    double irregular = positiveNoise((px + y) / 2.8, (pz - y) / 2.8, 13716339L) * 0.24;
                    // Up to 0.24 of extra allowance on the unit circle roughens the outline.
                    if (distX * distX + distZ * distZ <= 1.0 + irregular) {
                        BlockPos pos = new BlockPos(Mth.floor(px), y, Mth.floor(pz));
                        if (!chunkBox.isInside(pos)) {
                            continue;
                        }
                        setStone(level, pos);
                    }
                }
            }
        }
    }

    /**
     * Places stalactites hanging from the carved ceiling, and sometimes smaller branches next to
     * large ones. The scan reaches STALACTITE_REACH past the chunk for the same border reason as
     * columns.
     */
    private void generateStalactites(WorldGenLevel level, BoundingBox chunkBox) {
        int scanMinX = Math.max(innerMinX + 2, chunkBox.minX() - STALACTITE_REACH);
        int scanMaxX = Math.min(innerMaxX - 2, chunkBox.maxX() + STALACTITE_REACH);
        int scanMinZ = Math.max(innerMinZ + 2, chunkBox.minZ() - STALACTITE_REACH);
        int scanMaxZ = Math.min(innerMaxZ - 2, chunkBox.maxZ() + STALACTITE_REACH);
        double centerX = getCenterX();
        double centerZ = getCenterZ();
        double radiusX = getRadiusX();
        double radiusZ = getRadiusZ();
        for (int x = scanMinX; x <= scanMaxX; x++) {
            for (int z = scanMinZ; z <= scanMaxZ; z++) {
                if (!isStalactiteCenter(x, z)) {
                    continue;
                }
                double distance = getNormalizedDistance(x, z, centerX, centerZ, radiusX, radiusZ);
                if (distance > getBoundaryNoise(x, z) - 0.08) {
                    continue;
                }
                int ceilingY = getStalactiteCeilingY(x, z);
                // Lowest block is ceilingY - length, and length never exceeds available, so tips
                // stop at protectedTopY + 2 or higher. A column with no air returns protectedTopY
                // and is skipped.
                int available = ceilingY - protectedTopY - 2;
                if (available < 2) {
                    continue;
                }
                long h = hash(x, z, 7607011L);
                int maxLength = Math.min(22, available);
                // Length runs from 2 to maxLength, favouring short ones. For available 30,
                // maxLength is 22; unit 0.5 gives 0.5^1.65 ≈ 0.319, times 21 ≈ 6.7, floored to 6,
                // so length 8.
                int length = 2 + Mth.floor(Math.pow(unit(h), 1.65) * (maxLength - 1));
                float startRadius = (float) (1.2 + unit(hash(x, z, 2602204L)) * (length >= 14 ? 2.6 : length >= 8 ? 1.8 : 1.0));
                double driftX = signed(hash(x, z, 8958749L)) * 0.9;
                double driftZ = signed(hash(x, z, 5941267L)) * 0.9;
                double wobbleX = signed(hash(x, z, 15736124L)) * 0.55;
                double wobbleZ = signed(hash(x, z, 9622810L)) * 0.55;
                generateStalactite(level, chunkBox, x, z, ceilingY, length, startRadius, driftX, driftZ, wobbleX, wobbleZ);
                // About 16% of stalactites 8 blocks or longer get 1 or 2 branches, offset by -2 to
                // +1 blocks, each 35–70% as long (at least 3) and thinner.
                if (length >= 8 && unit(hash(x, z, 6523617L)) < 0.16) {
                    int branchCount = 1 + (int) Math.floor(unit(hash(x, z, 1116101L)) * 2.0);
                    for (int i = 0; i < branchCount; i++) {
                        int branchX = x + Mth.floor(signed(hash(x + i, z, 3848045L)) * 2.0);
                        int branchZ = z + Mth.floor(signed(hash(x, z + i, 11218755L)) * 2.0);
                        int branchLength = Math.max(3, Mth.floor(length * (0.35 + unit(hash(branchX, branchZ, 14184748L)) * 0.35)));
                        int branchCeiling = getStalactiteCeilingY(branchX, branchZ);
                        int branchAvailable = branchCeiling - protectedTopY - 2;
                        if (branchAvailable >= 2) {
                            generateStalactite(level, chunkBox, branchX, branchZ, branchCeiling,
                                    Math.min(branchLength, branchAvailable), Math.max(0.8F, startRadius * 0.45F),
                                    driftX * 0.45, driftZ * 0.45, wobbleX * 0.5, wobbleZ * 0.5);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the y just above the highest air cell, which is the first solid block of the carved
     * ceiling. A column with no air returns protectedTopY.
     */
    private int getStalactiteCeilingY(int x, int z) {
        boolean[] air = interiorColumn(x, z);
        for (int y = air.length - 1; y >= 0; y--) {
            if (air[y]) {
                return boundingBox.minY() + y + 1;
            }
        }
        return protectedTopY;
    }

    /**
     * Draws one tapering stalactite downward from ceilingY. Stone goes only into cells the air
     * mask marks as interior, so the shape cannot poke through the cavern walls.
     */
    private void generateStalactite(
            WorldGenLevel level,
            BoundingBox chunkBox,
            int originX,
            int originZ,
            int ceilingY,
            int length,
            float startRadius,
            double driftX,
            double driftZ,
            double wobbleX,
            double wobbleZ
    ) {
        // Caches masks by x and z, since interiorColumn is costly and every layer checks the same
        // few columns.
        Map<Long, boolean[]> interiorColumns = new HashMap<>();
        for (int layer = 0; layer < length; layer++) {
            double t = (double) layer / Math.max(1, length - 1);
            double taper = 1.0 - t;
            double bulge = 0.82 + positiveNoise((originX + layer) / 4.8, (originZ - layer) / 4.8, 7217572L) * 0.75;
            // Radius narrows linearly to the tip, with noise bulges and a small floor added, and
            // is never below 0.55.
            double radius = startRadius * taper * bulge + (t < 0.2 ? 0.5 : 0.2);
            radius += valueNoise((originX + layer * 0.73) / 3.7, (originZ - layer * 0.59) / 3.7, 2275681L) * 0.4;
            if (radius < 0.55) {
                radius = 0.55;
            }
            double cx = originX + driftX * t + valueNoise((originX + layer) / 5.5, (originZ + layer) / 5.5, 3255422L) * wobbleX;
            double cz = originZ + driftZ * t + valueNoise((originX - layer) / 5.5, (originZ + layer) / 5.5, 12748565L) * wobbleZ;
            int y = ceilingY - 1 - layer;
            int minDx = Mth.floor(-radius - 1.0);
            int maxDx = Mth.floor(radius + 1.0);
            int minDz = Mth.floor(-radius - 1.0);
            int maxDz = Mth.floor(radius + 1.0);
            for (int dx = minDx; dx <= maxDx; dx++) {
                for (int dz = minDz; dz <= maxDz; dz++) {
                    double px = originX + dx + 0.5;
                    double pz = originZ + dz + 0.5;
                    double distX = (px - cx) / Math.max(0.7, radius);
                    double distZ = (pz - cz) / Math.max(0.7, radius * (0.82 + positiveNoise(px / 3.4, pz / 3.4, 7516493L) * 0.42));
                    double irregular = positiveNoise((px + layer) / 2.8, (pz - layer) / 2.8, 11719447L) * 0.35;
                    if (distX * distX + distZ * distZ <= 1.0 + irregular) {
                        BlockPos pos = new BlockPos(Mth.floor(px), y, Mth.floor(pz));
                        if (chunkBox.isInside(pos)) {
                            boolean[] air = interiorColumns.computeIfAbsent(BlockPos.asLong(pos.getX(), 0, pos.getZ()),
                                    key -> interiorColumn(pos.getX(), pos.getZ()));
                            int index = y - boundingBox.minY();
                            // Checks the computed mask rather than the world, so the result does
                            // not depend on what other chunks have already written.
                            if (index >= 0 && index < air.length && air[index]) {
                                setStone(level, pos);
                                // For the top layer, fills the air above each cell up to that
                                // column's own ceiling, joining the stalactite to rock where the
                                // neighbouring roof sits higher than ceilingY.
                                if (layer == 0) {
                                    for (int above = index + 1; above < air.length && air[above]; above++) {
                                        BlockPos support = new BlockPos(pos.getX(), boundingBox.minY() + above, pos.getZ());
                                        if (chunkBox.isInside(support)) {
                                            setStone(level, support);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A cell is a centre when it is a candidate and no other candidate within 6 blocks in X and Z
     * has a lower priority hash. Kept centres are therefore more than 6 apart on at least one axis
     * unless priorities tie.
     */
    private boolean isStalactiteCenter(int x, int z) {
        long h = hash(x, z, 6953399L);
        if (unit(h) >= stalactiteDensity) {
            return false;
        }
        int spacing = 6;
        for (int dx = -spacing; dx <= spacing; dx++) {
            for (int dz = -spacing; dz <= spacing; dz++) {
                if ((dx != 0 || dz != 0)
                        && unit(hash(x + dx, z + dz, 6953399L)) < stalactiteDensity
                        && hash(x + dx, z + dz, 9552445L) < hash(x, z, 9552445L)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same spacing rule as isStalactiteCenter, with a fixed 0.18% candidate chance and a 10-block
     * window.
     */
    private boolean isColumnCenter(int x, int z) {
        if (unit(hash(x, z, 5120183L)) >= 0.0018) {
            return false;
        }
        int spacing = 10;
        long priority = hash(x, z, 1871187L);
        for (int dx = -spacing; dx <= spacing; dx++) {
            for (int dz = -spacing; dz <= spacing; dz++) {
                if ((dx != 0 || dz != 0)
                        && unit(hash(x + dx, z + dz, 5120183L)) < 0.0018
                        && hash(x + dx, z + dz, 1871187L) < priority) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Skips bedrock. The cursor is reused to avoid allocating one position per block.
     */
    private void setRock(WorldGenLevel level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        cursor.set(x, y, z);
        if (level.getBlockState(cursor).is(Blocks.BEDROCK)) {
            return;
        }
        level.setBlock(cursor, chooseRockState(x, y, z), Block.UPDATE_CLIENTS);
    }

    private void setAir(WorldGenLevel level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        cursor.set(x, y, z);
        if (level.getBlockState(cursor).is(Blocks.BEDROCK)) {
            return;
        }
        level.setBlock(cursor, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    private void setStone(WorldGenLevel level, BlockPos pos) {
        if (level.getBlockState(pos).is(Blocks.BEDROCK)) {
            return;
        }
        level.setBlock(pos, chooseRockState(pos.getX(), pos.getY(), pos.getZ()), Block.UPDATE_CLIENTS);
    }

    /**
     * Below y -12 always deepslate, above 8 always stone. In between, blend starts at (y + 12) /
     * 20 and gets noise: at y -2 that is 0.5 before noise. Values between 0.42 and 0.58 are
     * dithered per block, with the stone chance equal to blend.
     */
    private BlockState chooseRockState(int x, int y, int z) {
        if (y <= -12) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        if (y >= 8) {
            return Blocks.STONE.defaultBlockState();
        }
        double blend = (y + 12.0) / 20.0;
        blend += valueNoise((x + y * 0.35) / 9.0, (z - y * 0.27) / 9.0, 6103354L) * 0.32;
        blend += valueNoise(x / 4.5, z / 4.5, 2850449L) * 0.12;
        if (blend >= 0.58) {
            return Blocks.STONE.defaultBlockState();
        }
        if (blend <= 0.42) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        return unit(hash(x, z, 4435735L) ^ y * 0x9e3779b97f4a7c15L) < blend
                ? Blocks.STONE.defaultBlockState()
                : Blocks.DEEPSLATE.defaultBlockState();
    }

    private double getCenterX() {
        return (innerMinX + innerMaxX) * 0.5;
    }

    private double getCenterZ() {
        return (innerMinZ + innerMaxZ) * 0.5;
    }

    /**
     * Half the inclusive span, at least 1. For innerMinX 0 and innerMaxX 99 the centre is 49.5 and
     * the radius 50.
     */
    private double getRadiusX() {
        return Math.max(1.0, (innerMaxX - innerMinX + 1) * 0.5);
    }

    private double getRadiusZ() {
        return Math.max(1.0, (innerMaxZ - innerMinZ + 1) * 0.5);
    }

    private double getNormalizedDistance(int x, int z, double centerX, double centerZ, double radiusX, double radiusZ) {
        return organicHorizontalDistance(x, z, centerX, centerZ, radiusX, radiusZ, 5057139L);
    }

    /**
     * 1 along the box axes, where the arms run, and 0 at the diagonals, because cos(4θ) is -1 at
     * 45°. The angle is taken in radius-normalized space.
     */
    private double getCrossArmWeight(int x, int z) {
        double angle = Math.atan2((z - getCenterZ()) / getRadiusZ(), (x - getCenterX()) / getRadiusX());
        return 0.5 + Math.cos(angle * 4.0) * 0.5;
    }

    /**
     * Normalized distance at one height. Each row is shifted as a whole by up to about ±6.75
     * blocks per axis, each point gets a local warp, and the radius pulses a few percent, so walls
     * wander with height.
     */
    private double getWallDistanceAtY(int x, int y, int z, double centerX, double centerZ, double radiusX, double radiusZ) {
        double sliceShiftX = valueNoise(y / 7.5, 4.75, 2815793L) * 5.2
                + Math.sin(y * 0.23 + seedPhase(5808578L)) * 1.55;
        double sliceShiftZ = valueNoise(y / 8.5, 17.25, 6537689L) * 5.2
                + Math.sin(y * 0.19 + seedPhase(8073684L)) * 1.55;
        double warpX = valueNoise((x + y * 0.72) / 18.0, (z - y * 0.31) / 18.0, 2001733L) * 4.8
                + valueNoise((x - y * 0.21) / 7.5, (z + y * 0.43) / 7.5, 8172052L) * 1.85;
        double warpZ = valueNoise((x - y * 0.41) / 18.5, (z + y * 0.66) / 18.5, 5904835L) * 4.8
                + valueNoise((x + y * 0.36) / 8.0, (z - y * 0.18) / 8.0, 3270562L) * 1.85;
        double radiusPulse = 1.0
                + valueNoise(y / 7.0, 9.5, 7190577L) * 0.075
                + Math.sin(y * 0.31 + seedPhase(3046033L)) * 0.035;

        double warpedX = x + sliceShiftX + warpX;
        double warpedZ = z + sliceShiftZ + warpZ;
        return organicHorizontalDistance(warpedX, warpedZ, centerX, centerZ, radiusX * radiusPulse, radiusZ * radiusPulse, 7190577L);
    }

    /**
     * Returns 0 at the centre and about 1 at the noisy rim. Values below 1 are inside, and the
     * shape is the union of two arms, each 0.23 of the radius wide across its axis.
     */
    private double organicHorizontalDistance(double x, double z, double centerX, double centerZ, double radiusX, double radiusZ, long salt) {
        double nx = (x - centerX) / radiusX;
        double nz = (z - centerZ) / radiusZ;
        double radialDistance = Math.sqrt(nx * nx + nz * nz);
        if (radialDistance < 1.0e-6) {
            return 0.0;
        }

        double angle = Math.atan2(nz, nx);
        double lobes = 1.0
                + Math.sin(angle * 3.0 + seedPhase(1549506L)) * 0.045
                + Math.sin(angle * 5.0 + seedPhase(6533609L)) * 0.025
                + Math.sin(angle * 7.0 + seedPhase(2986407L)) * 0.015;
        double broad = valueNoise(x / 27.0, z / 27.0, salt ^ 0x51C7A3L) * 0.08;
        double medium = valueNoise(x / 12.0, z / 12.0, salt ^ 0x7A29D1L) * 0.05;
        double local = valueNoise(x / 5.5, z / 5.5, salt ^ 0x3E84B2L) * 0.028;
        double organicRadius = Mth.clamp(lobes + broad + medium + local, 0.82, 1.18);
        // Superellipse profile gives four captured interior arms with softer corners, then local noise irregularizes them.
        double crossDistance = Math.min(superellipseDistance(nx, nz / 0.23, 3.0),
                superellipseDistance(nx / 0.23, nz, 3.0));
        // For nx 0.5 and nz 0.1, the X arm gives (0.5³ + (0.1 / 0.23)³)^(1/3) ≈ 0.59. The Z arm
        // gives about 2.17, so the result is 0.59 divided by organicRadius.
        return crossDistance / organicRadius;
    }

    /**
     * Phase angle in [0, 2π) that depends only on caveSeed and the salt, the same for every cell.
     */
    private double seedPhase(long salt) {
        return unit(hash(0, 0, salt)) * Math.PI * 2.0;
    }

    /**
     * Lp norm with p = exponent. At 3 it lies between a circle and a square, so arm ends are blunt
     * with rounded corners.
     */
    private static double superellipseDistance(double nx, double nz, double exponent) {
        double px = Math.pow(Math.abs(nx), exponent);
        double pz = Math.pow(Math.abs(nz), exponent);
        return Math.pow(px + pz, 1.0 / exponent);
    }

    /**
     * Threshold around 1, varying by at most ±0.182, that sets where columns and stalactites may
     * start near the rim.
     */
    private double getBoundaryNoise(int x, int z) {
        return 1.0
                + valueNoise(x / 31.0, z / 31.0, 1264035L) * 0.105
                + valueNoise(x / 14.0, z / 14.0, 6827829L) * 0.055
                + valueNoise(x / 6.0, z / 6.0, 9413421L) * 0.022;
    }

    /**
     * 0 inside the rectangle or on its edge; otherwise the straight-line distance to its nearest
     * point. For x = minX - 3 and z = maxZ + 4 it is 5.
     */
    private double distanceOutsideRect(int x, int z, int minX, int maxX, int minZ, int maxZ) {
        int dx = 0;
        if (x < minX) {
            dx = minX - x;
        } else if (x > maxX) {
            dx = x - maxX;
        }
        int dz = 0;
        if (z < minZ) {
            dz = minZ - z;
        } else if (z > maxZ) {
            dz = z - maxZ;
        }
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Maps valueNoise from [-1, 1] to [0, 1].
     */
    private double positiveNoise(double x, double z, long salt) {
        return (valueNoise(x, z, salt) + 1.0) * 0.5;
    }

    /**
     * Clamps to [0, 1] and applies 3t² - 2t³, which has zero slope at both ends.
     */
    private static double smoothstep01(double value) {
        double t = Mth.clamp(value, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Value noise on the integer lattice: signed hashes at the four surrounding corners are
     * blended with smoothstep weights, giving a smooth field in [-1, 1]. Callers divide the
     * coordinates to set the feature size, and the salt gives independent fields.
     */
    private double valueNoise(double x, double z, long salt) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;
        double tx = x - x0;
        double tz = z - z0;
        tx = tx * tx * (3.0 - 2.0 * tx);
        tz = tz * tz * (3.0 - 2.0 * tz);

        double a = signed(hash(x0, z0, salt));
        double b = signed(hash(x1, z0, salt));
        double c = signed(hash(x0, z1, salt));
        double d = signed(hash(x1, z1, salt));

        double ab = Mth.lerp(tx, a, b);
        double cd = Mth.lerp(tx, c, d);
        return Mth.lerp(tz, ab, cd);
    }

    /**
     * Mixes caveSeed, salt, x and z into 64 bits with multiply–xor–shift steps, so nearby cells
     * get unrelated values. Equal inputs always give the same value.
     */
    private long hash(int x, int z, long salt) {
        long h = caveSeed ^ salt;
        h ^= x * 0x9E3779B97F4A7C15L;
        h ^= z * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    /**
     * Uses the top 53 bits, scaled so the result lies in [0, 1).
     */
    private static double unit(long value) {
        return (value >>> 11) * 1.1102230246251565E-16;
    }

    /**
     * Maps unit to [-1, 1).
     */
    private static double signed(long value) {
        return unit(value) * 2.0 - 1.0;
    }
}
