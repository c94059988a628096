/*
 * During overworld nights this adds a Skeleton Dwarf King entry to monster spawn lists that
 * already hold a witch, weighted at a quarter of the witch's weight. On a naturally spawned king's
 * first tick, the tick handler checks three things: the night window, no other living king within
 * 128 blocks, and room for four guards. If any check fails the king is discarded; otherwise the
 * guards are placed at the corners around it and every member gets PATROL_TAG. Every 100 ticks,
 * tagged entities without a custom name are discarded once they are more than 128 blocks from the
 * nearest player. canSpawnPatrol is checked both when the spawn list is built and again on the
 * king's first tick.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Adds night-time Skeleton Dwarf King patrols, escorted by four guards, to overworld monster spawns
 * wherever witches can spawn, and despawns patrol members far from any player.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class SkeletonDwarfPatrolSpawner {
	/**
	 * The first-tick check uses this tag to skip kings already handled, and the distance despawn
	 * acts only on entities carrying it.
	 */
	private static final String PATROL_TAG = "dwarfs_tyranny_skeleton_patrol";
	/**
	 * Guard offsets as (x, z) pairs from the king: the four corners of a square two blocks out on
	 * each axis.
	 */
	private static final int[][] GUARD_OFFSETS = {
			{-2, -2}, {-2, 2}, {2, -2}, {2, 2}
	};
	/**
	 * Keyed by the witch's weight, so each distinct weight reuses one SpawnerData across events.
	 */
	private static final Map<Integer, MobSpawnSettings.SpawnerData> SPAWN_ENTRIES = new HashMap<>();

	private SkeletonDwarfPatrolSpawner() {
	}

	public static boolean canSpawnPatrol(ServerLevel level) {
		// floorMod keeps the result in 0..23999 even for negative day times. For example, 37000
		// maps to 13000 (night), and 47000 maps to 23000 (excluded, since the upper bound is
		// exclusive).
		var timeOfDay = Math.floorMod(level.getDayTime(), 24_000L);
		return DwarfsTyrannyServerConfig.ENABLE_SKELETON_PATROLS.get()
				&& timeOfDay >= 13_000L && timeOfDay < 23_000L;
	}

	@SubscribeEvent
	public static void addNaturalSpawns(LevelEvent.PotentialSpawns event) {
		if (!(event.getLevel() instanceof ServerLevel level)
				|| !level.dimension().equals(Level.OVERWORLD)
				|| !canSpawnPatrol(level)
				|| event.getMobCategory() != MobCategory.MONSTER)
			return;

		var spawns = event.getSpawnerDataList();
		// A list with one entry or none is left unchanged.
		if (spawns.size() <= 1)
			return;
		for (var spawn : spawns) {
			if (spawn.type == EntityType.WITCH) {
				// Examples: witch weight 20 gives 5, weight 5 gives 1, and weight 2 gives 0, which
				// is raised to 1. The group size is always exactly one king; the escort is added
				// separately on the king's first tick.
				event.addSpawnerData(SPAWN_ENTRIES.computeIfAbsent(spawn.getWeight().asInt(),
						weight -> new MobSpawnSettings.SpawnerData(DwarfsTyrannyModEntities.SKELETON_DWARF_KING.get(),
								Math.max(1, weight / 4), 1, 1)));
				// Only the first witch entry found is used.
				return;
			}
		}
	}

	/**
	 * Creates and places all four guards before adding any of them, so a placement failure leaves
	 * nothing in the world. If adding any guard fails, the whole patrol list is discarded and
	 * false is returned.
	 */
	private static boolean spawnGuards(ServerLevel level, SkeletonDwarfKingEntity king) {
		var patrol = new ArrayList<Mob>(GUARD_OFFSETS.length);
		for (int[] offset : GUARD_OFFSETS) {
			var guard = DwarfsTyrannyModEntities.SKELETON_DWARF_GUARD.get().create(level);
			// Each guard starts at its corner at the king's height and may shift up to two blocks
			// up or down.
			if (guard == null || !findPosition(level, guard, king.blockPosition().offset(offset[0], 0, offset[1]), 2))
				return false;
			guard.setOwner(king);
			patrol.add(guard);
		}

		for (var mob : patrol) {
			// The guards are finalized as EVENT spawns. The tag is added before addFreshEntity, so
			// it is already present on their first tick.
			EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()),
					MobSpawnType.EVENT, null);
			mob.addTag(PATROL_TAG);
			if (!level.addFreshEntity(mob)) {
				patrol.forEach(Entity::discard);
				return false;
			}
		}
		return true;
	}

	/**
	 * Tries up to 2*verticalRange+1 heights. Each height needs: the block and the one above inside
	 * build height, loaded chunks in a box from (-1,-1,-1) to (1,2,1), a sturdy top face below,
	 * zero block light, raw brightness of 7 or less, and no player within 24 blocks. On failure
	 * the mob stays at the last position tried.
	 */
	private static boolean findPosition(ServerLevel level, Mob mob, BlockPos center, int verticalRange) {
		// Tries dy = 0, -1, 1, -2, 2, ... around the center
		for (int step = 0; step <= verticalRange * 2; step++) {
			// An even step moves up by step/2 and an odd step moves down by (step+1)/2. For
			// example, step 3 gives -2.
			int dy = step % 2 == 0 ? step / 2 : -(step + 1) / 2;
			var pos = center.offset(0, dy, 0);
			if (level.isOutsideBuildHeight(pos) || level.isOutsideBuildHeight(pos.above())
					|| !level.hasChunksAt(pos.offset(-1, -1, -1), pos.offset(1, 2, 1))
					|| !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
					|| level.getBrightness(LightLayer.BLOCK, pos) != 0
					|| level.getMaxLocalRawBrightness(pos) > 7
					|| level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 24.0, false) != null)
				continue;

			// The mob must be moved first, because the border, collision and liquid checks use its
			// current bounding box.
			mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
					level.getRandom().nextFloat() * 360.0F, 0.0F);
			if (level.getWorldBorder().isWithinBounds(mob.getBoundingBox()) && level.noCollision(mob)
					&& !level.containsAnyLiquid(mob.getBoundingBox()))
				return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void despawnDistantPatrol(EntityTickEvent.Post event) {
		var entity = event.getEntity();
		if (!(entity.level() instanceof ServerLevel level))
			return;

		// Runs once per king: only on tick 1, only for NATURAL spawns, and only if the tag is
		// absent, so kings from spawn eggs or commands get no guards.
		if (entity instanceof SkeletonDwarfKingEntity king
				&& king.tickCount == 1 && king.getSpawnType() == MobSpawnType.NATURAL
				&& !king.getTags().contains(PATROL_TAG)) {
			// The checks short-circuit, so guards are spawned only after the time window and the
			// 128-block lone-king check both pass.
			if (!canSpawnPatrol(level) || !level.getEntitiesOfClass(SkeletonDwarfKingEntity.class,
					king.getBoundingBox().inflate(128.0), other -> other != king && other.isAlive()).isEmpty()
					|| !spawnGuards(level, king)) {
				king.discard();
				return;
			}
			// Tagging puts the king under the distance despawn below, alongside its guards.
			king.addTag(PATROL_TAG);
		}

		// 16384 is 128 squared. Giving an entity a custom name exempts it from this despawn.
		if (entity.tickCount % 100 == 0 && entity.getTags().contains(PATROL_TAG) && !entity.hasCustomName()) {
			// A negative range searches for players at any distance. If there is no player at all,
			// the entity is kept.
			var player = level.getNearestPlayer(entity, -1.0);
			if (player == null || entity.distanceToSqr(player) <= 16_384.0)
				return;
			entity.discard();
		}
	}
}
