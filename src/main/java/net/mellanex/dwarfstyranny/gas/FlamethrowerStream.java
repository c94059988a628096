/*
 * Tracks the flame shots fired in each server level and advances them on every level tick. Each
 * shot's sixteen segments fly in straight lines from the origin, four more segments starting each
 * tick. Each step is passed to FlamethrowerGas.flameContact to light blocks and gas, and then to
 * the living entities it crosses. A shot is dropped after 20 ticks or once its owner is no longer
 * in the level.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;

/** Server-side flame shots: each shot moves sixteen staggered flame segments and applies their contact. */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class FlamethrowerStream {
	private static final class Shot {
		final UUID owner;
		final Vec3 origin;
		final long started;
		/**
		 * One constant velocity per segment, taken from Flamethrower.flameVelocity so that it
		 * matches the same seed on every call.
		 */
		final Vec3[] velocities = new Vec3[16];
		final Set<UUID> hit = new HashSet<>();
		/**
		 * Bit n set means segment n has hit a block or left loaded chunks and moves no further.
		 */
		int stopped;
		/**
		 * Blocks the whole shot may still ignite, shared by all segments across ticks.
		 */
		int blockBudget = 16;

		Shot(final Player owner, final Vec3 origin, final Vec3 view, final long seed, final long started) {
			this.owner = owner.getUUID();
			this.origin = origin;
			this.started = started;
			for (int segment = 0; segment < velocities.length; segment++) {
				velocities[segment] = Flamethrower.flameVelocity(view, seed, segment);
			}
		}
	}

	/**
	 * Shots in flight for each level; the map entry is removed once its list empties.
	 */
	private static final Map<ServerLevel, List<Shot>> ACTIVE = new HashMap<>();

	public static void fire(final ServerLevel level, final Player player, final Vec3 origin,
			final Vec3 view, final long seed) {
		final List<Shot> shots = ACTIVE.computeIfAbsent(level, ignored -> new ArrayList<>());
		// Beyond 128 shots in flight, new shots are dropped without notice.
		if (shots.size() < 128) shots.add(new Shot(player, origin, view, seed, level.getGameTime()));
	}

	@SubscribeEvent
	public static void tick(final LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof final ServerLevel level)) return;
		final List<Shot> shots = ACTIVE.get(level);
		if (shots == null) return;
		final Iterator<Shot> iterator = shots.iterator();
		while (iterator.hasNext()) {
			final Shot shot = iterator.next();
			final long age = level.getGameTime() - shot.started;
			final Player player = level.getPlayerByUUID(shot.owner);
			// Shots are dropped when the owner is absent or older than 20 ticks, after which no
			// segment has steps left.
			if (player == null || age > 20L) {
				iterator.remove();
				continue;
			}
			final DamageSource source = new DamageSource(level.registryAccess()
					.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.IN_FIRE), player);
			for (int segment = 0; segment < shot.velocities.length; segment++) {
				// Segment s starts s / 4 ticks late and makes steps 1 to 16: segments 0-3 move
				// from age 1, and segments 12-15 move from age 4 to age 19.
				final int local = (int) age - segment / 4;
				if (local <= 0 || local > 16 || (shot.stopped & (1 << segment)) != 0) {
					continue;
				}
				// Position is recomputed from the origin each tick, with no drag, so step k covers
				// origin + v(k-1) to origin + vk.
				final Vec3 previous = shot.origin.add(shot.velocities[segment].scale(local - 1));
				final Vec3 current = previous.add(shot.velocities[segment]);
				if (!level.hasChunkAt(BlockPos.containing(previous))
						|| !level.hasChunkAt(BlockPos.containing(current))) {
					shot.stopped |= 1 << segment;
					continue;
				}
				// The step is cut short at the first obstacle, and tip is where it stops.
				final BlockHitResult block = GasPropulsion.clipJet(level, previous, current);
				final Vec3 tip = block.getLocation();
				final double radius = Flamethrower.particleSize(local);
				// Ignitions reduce the shot's budget, so later steps may light fewer blocks.
				shot.blockBudget -= FlamethrowerGas.flameContact(level, previous, tip, radius, shot.blockBudget);
				final AABB crossed = new AABB(previous, tip).inflate(radius);
				for (final LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, crossed,
						entity -> entity != player && entity.isAlive() && !entity.isSpectator()
								&& (!entity.fireImmune() || entity instanceof Blaze)
								&& !entity.isPassengerOfSameVehicle(player) && !shot.hit.contains(entity.getUUID()))) {
					if (target instanceof final Player other && !player.canHarmPlayer(other)) continue;
					final AABB targetBox = target.getBoundingBox().inflate(radius);
					// Where this tick's segment enters the target's inflated box.
					final Optional<Vec3> sample = targetBox.clip(previous, tip);
					// Skips entities whose radius-inflated box the step neither starts inside nor
					// enters.
					if (!targetBox.contains(previous) && sample.isEmpty()) continue;
					final Vec3 point = FlamethrowerGas.nearest(sample.orElse(previous), target.getBoundingBox());
					// Line of sight runs from the step start to the closest point on the real box.
					if (GasPropulsion.clipJet(level, previous, point).getType() != HitResult.Type.MISS) continue;
					// Each entity is struck at most once per shot, however many segments cross it.
					shot.hit.add(target.getUUID());
					// Blazes are fire-immune, but hitting one still awards the advancement.
					if (target instanceof Blaze) {
						ModAdvancements.award(player, "fighting_fire_with_fire");
					}
					if (!target.fireImmune() && target.hurt(source, 2.0F)) target.igniteForSeconds(3.0F);
				}
				// Contact is applied before a segment that hit a block stops, so its last partial
				// step still burns.
				if (block.getType() != HitResult.Type.MISS) shot.stopped |= 1 << segment;
			}
		}
		if (shots.isEmpty()) ACTIVE.remove(level);
	}

	@SubscribeEvent
	public static void unload(final LevelEvent.Unload event) {
		// Drops the unloading level's shots.
		ACTIVE.remove(event.getLevel());
	}
}
