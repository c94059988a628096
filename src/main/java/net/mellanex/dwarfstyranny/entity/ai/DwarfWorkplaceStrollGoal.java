/*
 * Steers a mob's wandering toward one building of a nearby dwarf village structure chosen by its
 * entity type or a given template set, and serves that building as shelter, resting spot and, for
 * the chief house, a throne seat. Every public query and getPosition first calls updateWorkplace,
 * which caches the building box, throne points and up to 16 sampled landmark blocks for the
 * current level. It rechecks those samples every 200 ticks and searches again no more than once
 * per 200 ticks. getPosition then sets returningToWorkplace, and canContinueToUse uses it to end a
 * walk once the mob is more than 48 blocks from the box.
 */
package net.mellanex.dwarfstyranny.entity.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.worldgen.structure.DwarfVillageStructure;

public class DwarfWorkplaceStrollGoal extends WaterAvoidingRandomStrollGoal {
    /**
     * Keys are entity type paths and are used only for types in the "dwarfs_tyranny" namespace
     * when no preferred set was given; values are template paths that are later matched against
     * the pool element's location under the same namespace.
     */
    private static final Map<String, Set<String>> WORKPLACES = Map.of(
            "dwarf_king", Set.of("dwarf_chief_house_1", "village_chief_house_1"),
            "dwarf_jeweler", Set.of("dwarf_jewelry_1"),
            "dwarf_blacksmith", Set.of("village_blacksmith_1"),
            "dwarf_innkeeper", Set.of("dwarf_inn_1"),
            "skeleton_dwarf_king", Set.of("abandoned_village_chief_house_1"),
            "skeleton_dwarf_jeweler", Set.of("abandoned_dwarf_jewelry_1"),
            "skeleton_dwarf_blacksmith", Set.of("abandoned_village_blacksmith_1"),
            "skeleton_dwarf_innkeeper", Set.of("abandoned_dwarf_inn_1")
    );
    /**
     * In blocks; the squared value 2304 is the search radius, the distance at which a cached
     * workplace is dropped, and the limit for a walk back to it.
     */
    private static final int MAX_RETURN_DISTANCE = 48;
    /**
     * Bounding box of the chosen structure piece, or null when none was found, it was dropped for
     * distance, or it failed validation.
     */
    private BoundingBox workplace;
    /**
     * Set only when the chosen piece is village_chief_house_1, and null for every other building.
     */
    private BlockPos thronePosition;
    private BlockPos throneFacing;
    /**
     * Up to 16 block samples of the current building that are rechecked to detect its destruction.
     */
    private List<StructureTemplate.StructureBlockInfo> landmarks = List.of();
    /**
     * Level the cached fields belong to; a different level clears the workplace.
     */
    private ServerLevel workplaceLevel;
    private long nextSearch;
    private long nextValidation;
    /**
     * True only while the current stroll target came from the workplace branch of getPosition.
     */
    private boolean returningToWorkplace;
    /**
     * When null, the set of templates comes from WORKPLACES by entity type.
     */
    private final Set<String> preferredTemplates;

    public DwarfWorkplaceStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, null);
    }

    public DwarfWorkplaceStrollGoal(PathfinderMob mob, double speed, Set<String> preferredTemplates) {
        super(mob, speed);
        this.preferredTemplates = preferredTemplates;
    }

    @Override
    public boolean canUse() {
        // Because the operands short-circuit, super.canUse, with its random interval, is only
        // reached when the mob is free, has no target and, for a DwarfIdleMob, passes
        // canCheckSecondaryAi.
        return !mob.isLeashed()
                && !mob.isPassenger()
                && mob.getTarget() == null
                && (!(mob instanceof DwarfIdleMob dwarf) || dwarf.canCheckSecondaryAi())
                && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // A workplace walk also stops when the level changed or the workplace was cleared, for
        // example by updateWorkplace running from getShelter, or when the mob is more than 48
        // blocks from the box.
        return !mob.isLeashed()
                && !mob.isPassenger()
                && mob.getTarget() == null
                && (!this.returningToWorkplace
                || (this.mob.level() == workplaceLevel
                && workplace != null
                && distanceToWorkplaceSqr(workplace) <= MAX_RETURN_DISTANCE * MAX_RETURN_DISTANCE))
                && super.canContinueToUse();
    }

    @Override
    protected Vec3 getPosition() {
        // Reset on every call so that the flag only describes the target this call returns.
        this.returningToWorkplace = false;
        // On the client side or in water the vanilla water-avoiding target is used, and no
        // workplace is looked up.
        if (!(mob.level() instanceof ServerLevel level) || mob.isInWaterOrBubble()) {
            return super.getPosition();
        }

        updateWorkplace(level);
        // With a workplace, nextInt(10) != 0 holds 9 times in 10, so one walk in ten still uses
        // the vanilla random target.
        if (workplace != null && mob.getRandom().nextInt(10) != 0) {
            // Tries up to 12 random columns, scanning each upward from minY to maxY - 1 and
            // returning the first spot that has a solid floor, no fluid, room for the mob's box
            // and a path that reaches it.
            for (int attempt = 0; attempt < 12; attempt++) {
                int x = this.workplace.minX() + mob.getRandom().nextInt(this.workplace.getXSpan());
                int z = this.workplace.minZ() + mob.getRandom().nextInt(this.workplace.getZSpan());
                for (int y = this.workplace.minY(); y < this.workplace.maxY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // The collision test shifts the mob's current bounding box so that its bottom
                    // centre sits on the candidate block.
                    if (!level.hasChunkAt(pos) || !mob.isWithinRestriction(pos) || !level.getBlockState(pos.below()).isSolidRender(level, pos.below()) || !level.getFluidState(pos).isEmpty() || !level.noCollision(mob, mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position())))) {
                        continue;
                    }
                    Path path = mob.getNavigation().createPath(pos, 0);
                    if (path == null || !path.canReach()) {
                        continue;
                    }
                    this.returningToWorkplace = true;
                    return Vec3.atBottomCenterOf(pos);
                }
            }

            // If no spot inside was reachable and the mob is over 3 blocks away (squared 9), a
            // point up to 10 blocks horizontally and 7 vertically toward the box centre is
            // accepted, but only if it is closer than the mob is now and reachable.
            if (distanceToWorkplaceSqr(workplace) > 9.0) {
                Vec3 towards = LandRandomPos.getPosTowards(this.mob, 10, 7, Vec3.atCenterOf(this.workplace.getCenter()));
                if (towards != null && distanceToWorkplaceSqr(workplace, towards) < distanceToWorkplaceSqr(workplace)) {
                    Path path = mob.getNavigation().createPath(BlockPos.containing(towards), 0);
                    if (path != null && path.canReach()) {
                        this.returningToWorkplace = true;
                        return towards;
                    }
                }
            }
        }

        return super.getPosition();
    }

    /**
     * Returns the centre block of the cached building, or null on the client side or when there is
     * no workplace.
     */
    public BlockPos getShelter() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return null;
        }

        updateWorkplace(level);
        return this.workplace == null ? null : this.workplace.getCenter();
    }

    public BlockPos findRestPosition() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return null;
        }

        updateWorkplace(level);
        if (this.workplace == null) {
            return null;
        }

        // One candidate column per x,z of the box, all at the box centre's height, so distances to
        // centre are horizontal.
        var positions = new ArrayList<BlockPos>();
        var center = this.workplace.getCenter();
        for (int x = this.workplace.minX(); x <= this.workplace.maxX(); x++) {
            for (int z = this.workplace.minZ(); z <= this.workplace.maxZ(); z++) {
                positions.add(new BlockPos(x, center.getY(), z));
            }
        }

        // Fisher-Yates shuffle with the mob's random source.
        for (int i = positions.size() - 1; i > 0; i--) {
            Collections.swap(positions, i, mob.getRandom().nextInt(i + 1));
        }
        // List.sort is stable, so every column within 3 blocks of the centre gets key 0 and keeps
        // its shuffled order; nearby columns are tried in random order before any farther ones.
        positions.sort(Comparator.comparingDouble(pos -> Math.max(0.0, pos.distSqr(center) - 9.0)));
        // Rest positions already held by other resting dwarves within 96 blocks; a candidate
        // closer than 2 blocks (squared 4) to one of them is skipped.
        var occupied = level.getEntitiesOfClass(DwarfIdleMob.class, mob.getBoundingBox().inflate(96.0),
                dwarf -> dwarf != mob && dwarf.isAlive() && dwarf.isResting()).stream()
                .map(DwarfIdleMob::getRestPosition)
                .filter(Objects::nonNull)
                .toList();

        // Caps path searches at 24: the 25th candidate that passes the cheap checks returns null
        // without a path search.
        int attempts = 0;
        for (BlockPos column : positions) {
            for (int y = this.workplace.minY(); y < this.workplace.maxY(); y++) {
                BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
                // canSeeSky rejects open-air spots, so only covered positions can be chosen.
                if (!isRestPosition(mob, pos) || level.canSeeSky(pos) || occupied.stream().anyMatch(rest -> rest.distSqr(pos) < 4.0)) {
                    continue;
                }
                if (++attempts > 24) {
                    return null;
                }
                Path path = mob.getNavigation().createPath(pos, 0);
                if (path != null && path.canReach()) {
                    return pos;
                }
            }
        }

        return null;
    }

    /**
     * Seat point for the mob and a block position for it to face.
     */
    public record Throne(Vec3 position, BlockPos facing) {
    }

    /**
     * Yields a seat only when the cached building set thronePosition, the spot is loaded, allowed,
     * fluid-free and above a block with a sturdy top face.
     */
    public Throne findThrone() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return null;
        }

        updateWorkplace(level);
        if (this.workplace == null || this.thronePosition == null || !level.hasChunkAt(this.thronePosition)
                || !mob.isWithinRestriction(this.thronePosition)
                || !level.getFluidState(this.thronePosition).isEmpty()
                || !level.getBlockState(this.thronePosition.below())
                .isFaceSturdy(level, this.thronePosition.below(), Direction.UP)) {
            return null;
        }

        var shape = level.getBlockState(this.thronePosition).getCollisionShape(level, this.thronePosition);
        // A block with a low collision shape at the seat raises it; for a height of 0.0625 the
        // seat is 0.0625 above the block's bottom centre, and anything above 0.25 is refused.
        double height = shape.isEmpty() ? 0.0 : shape.max(Direction.Axis.Y);
        if (height > 0.25) {
            return null;
        }

        var seat = Vec3.atBottomCenterOf(this.thronePosition).add(0.0, height, 0.0);
        return level.noCollision(mob, mob.getBoundingBox().move(seat.subtract(mob.position())))
                ? new Throne(seat, this.throneFacing) : null;
    }

    /**
     * Like the getPosition spot test, but it also rejects a magma floor and fluid in the block
     * above.
     */
    public static boolean isRestPosition(PathfinderMob mob, BlockPos pos) {
        var level = mob.level();
        return level.hasChunkAt(pos)
                && mob.isWithinRestriction(pos)
                && level.getBlockState(pos.below()).isSolidRender(level, pos.below())
                && !level.getBlockState(pos.below()).is(Blocks.MAGMA_BLOCK)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && level.noCollision(mob, mob.getBoundingBox().move(Vec3.atBottomCenterOf(pos).subtract(mob.position())));
    }

    private void updateWorkplace(ServerLevel level) {
        long now = level.getGameTime();
        // The cache belongs to one level, so a level change forces an immediate new search.
        if (workplaceLevel != level) {
            workplaceLevel = level;
            workplace = null;
            nextSearch = 0;
        }

        // Beyond 48 blocks the workplace is dropped and nextSearch is reset so the search below
        // runs on this call.
        if (workplace != null && distanceToWorkplaceSqr(workplace) > MAX_RETURN_DISTANCE * MAX_RETURN_DISTANCE) {
            workplace = null;
            nextSearch = 0L;
        }
        // Every 200 ticks the landmarks are rechecked; on failure only workplace is cleared, and
        // nextSearch is left as it was.
        if (workplace != null && now >= nextValidation) {
            nextValidation = now + 200L;
            if (!isBuildingPresent(level, landmarks)) {
                workplace = null;
            }
        }
        if (workplace != null || now < nextSearch) {
            return;
        }

        // Set before searching, so a failed search also waits 200 ticks.
        nextSearch = now + 200L;
        var type = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        var templates = preferredTemplates != null ? preferredTemplates
                : "dwarfs_tyranny".equals(type.getNamespace()) ? WORKPLACES.get(type.getPath()) : null;
        if (templates == null) {
            return;
        }

        // Nearby probe chunks can return the same structure start, so each start is handled once.
        var seen = new HashSet<StructureStart>();
        // Starts at the squared return distance, so pieces farther than 48 blocks are skipped and
        // a later piece at equal or smaller distance replaces the current pick.
        double nearest = MAX_RETURN_DISTANCE * MAX_RETURN_DISTANCE;
        // Probes a 7 by 7 grid at offsets -48, -32, ..., 48 blocks around the mob, skipping
        // unloaded chunks.
        for (int dx = -MAX_RETURN_DISTANCE; dx <= MAX_RETURN_DISTANCE; dx += 16) {
            for (int dz = -MAX_RETURN_DISTANCE; dz <= MAX_RETURN_DISTANCE; dz += 16) {
                BlockPos probe = mob.blockPosition().offset(dx, 0, dz);
                if (!level.hasChunkAt(probe)) {
                    continue;
                }

                for (StructureStart start : level.structureManager().startsForStructure(new ChunkPos(probe), structure -> structure instanceof DwarfVillageStructure)) {
                    if (!seen.add(start)) {
                        continue;
                    }

                    for (var piece : start.getPieces()) {
                        if (!(piece instanceof PoolElementStructurePiece pool)) {
                            continue;
                        }

                        double distance = distanceToWorkplaceSqr(pool.getBoundingBox());
                        if (distance > nearest) {
                            continue;
                        }

                        // The template id is taken by encoding the pool element to NBT and reading
                        // its "location" string; elements that fail to encode or give no compound
                        // are skipped.
                        var encoded = StructurePoolElement.CODEC
                                .encodeStart(level.registryAccess().createSerializationContext(NbtOps.INSTANCE), pool.getElement())
                                .result().orElse(null);
                        if (!(encoded instanceof CompoundTag tag)) {
                            continue;
                        }

                        var location = ResourceLocation.tryParse(tag.getString("location"));
                        if (location == null || !location.getNamespace().equals(type.getNamespace())
                                || !templates.contains(location.getPath())) {
                            continue;
                        }
                        // A piece is only accepted when at least half of its sampled blocks are
                        // still in place.
                        var samples = buildingLandmarks(level, pool, location);
                        if (!isBuildingPresent(level, samples)) {
                            continue;
                        }

                        nearest = distance;
                        workplace = pool.getBoundingBox();
                        thronePosition = null;
                        throneFacing = null;
                        // Throne and default facing are template-local points turned by the piece
                        // rotation and offset by its position; the facing is replaced by the
                        // centre of a village_center_1 piece in the same start when one exists.
                        if (location.getPath().equals("village_chief_house_1")) {
                            var settings = new StructurePlaceSettings().setRotation(pool.getRotation());
                            thronePosition = StructureTemplate.calculateRelativePosition(settings, new BlockPos(12, 2, 6))
                                    .offset(pool.getPosition());
                            throneFacing = StructureTemplate.calculateRelativePosition(settings, new BlockPos(0, 2, 6))
                                    .offset(pool.getPosition());
                            for (var villagePiece : start.getPieces()) {
                                if (villagePiece instanceof PoolElementStructurePiece centerPiece) {
                                    var centerData = StructurePoolElement.CODEC
                                            .encodeStart(level.registryAccess().createSerializationContext(NbtOps.INSTANCE), centerPiece.getElement())
                                            .result().orElse(null);
                                    if (centerData instanceof CompoundTag centerTag
                                            && centerTag.getString("location").equals("dwarfs_tyranny:village_center_1")) {
                                        throneFacing = centerPiece.getBoundingBox().getCenter();
                                        break;
                                    }
                                }
                            }
                        }
                        // Stored together with the box so that validation checks the same
                        // building; the scan continues and may replace this pick.
                        landmarks = samples;
                        nextValidation = now + 200L;
                    }
                }
            }
        }
    }

    private double distanceToWorkplaceSqr(BoundingBox workplace) {
        return distanceToWorkplaceSqr(workplace, mob.position());
    }

    // Squared distance from the position to the nearest point of the box.
    private static double distanceToWorkplaceSqr(BoundingBox workplace, Vec3 pos) {
        // Block maxima are inclusive, hence the +1: for minX 10, maxX 14 and x 17.5, dx = 17.5 -
        // 15 = 2.5, while x 12 gives 0.
        double dx = Math.max(workplace.minX() - pos.x, Math.max(0.0, pos.x - workplace.maxX() - 1.0));
        double dy = Math.max(workplace.minY() - pos.y, Math.max(0.0, pos.y - workplace.maxY() - 1.0));
        double dz = Math.max(workplace.minZ() - pos.z, Math.max(0.0, pos.z - workplace.maxZ() - 1.0));
        return dx * dx + dy * dy + dz * dz;
    }

    private static List<StructureTemplate.StructureBlockInfo> buildingLandmarks(
            ServerLevel level, PoolElementStructurePiece piece, ResourceLocation location) {
        // A template missing from the manager gives no samples, so its building is never accepted.
        var template = level.getStructureManager().get(location).orElse(null);
        if (template == null) {
            return List.of();
        }

        var data = template.save(new CompoundTag());
        // Templates with several palettes store them under "palettes"; the first one is used.
        var palette = data.getList("palette", Tag.TAG_COMPOUND);
        if (palette.isEmpty()) {
            palette = data.getList("palettes", Tag.TAG_LIST).getList(0);
        }
        var settings = new StructurePlaceSettings().setRotation(piece.getRotation());
        var candidates = new ArrayList<StructureTemplate.StructureBlockInfo>();
        for (Tag entry : data.getList("blocks", Tag.TAG_COMPOUND)) {
            var block = (CompoundTag)entry;
            // Each block entry refers to its palette entry by index.
            var state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), palette.getCompound(block.getInt("state")));
            // Only blocks that occlude are sampled.
            if (!state.canOcclude()) {
                continue;
            }
            var coordinates = block.getList("pos", Tag.TAG_INT);
            var pos = StructureTemplate.calculateRelativePosition(settings,
                    new BlockPos(coordinates.getInt(0), coordinates.getInt(1), coordinates.getInt(2))).offset(piece.getPosition());
            // The two lowest layers of the piece are left out of the samples.
            if (pos.getY() <= piece.getBoundingBox().minY() + 1) {
                continue;
            }
            candidates.add(new StructureTemplate.StructureBlockInfo(pos, state, null));
        }

        var samples = new ArrayList<StructureTemplate.StructureBlockInfo>();
        // Picks up to 16 evenly spaced candidates by index i * size / n; for 100 candidates these
        // are 0, 6, 12, 18, 25, up to 93.
        for (int i = 0; i < Math.min(16, candidates.size()); i++) {
            samples.add(candidates.get(i * candidates.size() / Math.min(16, candidates.size())));
        }
        return samples;
    }

    /**
     * Only the block type is compared, not its properties; any sample in an unloaded chunk fails
     * the check, and at least half must match, so 8 of 16 or 3 of 5.
     */
    private static boolean isBuildingPresent(ServerLevel level, List<StructureTemplate.StructureBlockInfo> samples) {
        if (samples.isEmpty()) {
            return false;
        }
        int present = 0;
        for (var sample : samples) {
            if (!level.hasChunkAt(sample.pos())) return false;
            if (level.getBlockState(sample.pos()).is(sample.state().getBlock())) present++;
        }
        return present * 2 >= samples.size();
    }
}
