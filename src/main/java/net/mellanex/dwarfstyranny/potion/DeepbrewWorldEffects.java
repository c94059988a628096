/*
 * Handles the world-facing effects. MUFFLED_STEPS silences movement vibrations, VOLCANIC_STEPS
 * freezes nearby lava into obsidian, and GUIDING_GLOW leaves a glowing breadcrumb trail. Trails
 * live in the shared in-memory map DeepbrewEffectState.GUIDING_TRAILS, keyed by player UUID.
 * tickGuidingGlow adds points to the map and prunes them. Logout and dimension change drop the
 * player's entry so old points are not drawn after the player leaves. The last trail position is
 * kept in persistent NBT to space the points apart.
 */
package net.mellanex.dwarfstyranny.potion;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

final class DeepbrewWorldEffects {
	private DeepbrewWorldEffects() {
	}

	static void onVanillaGameEvent(VanillaGameEvent event) {
		if (event.getCause() instanceof Player player && player.hasEffect(DwarfsTyrannyModMobEffects.MUFFLED_STEPS)) {
			Holder<GameEvent> type = event.getVanillaEvent();
			if (type == GameEvent.STEP || type == GameEvent.HIT_GROUND || type == GameEvent.SWIM
					|| type == GameEvent.SPLASH || type == GameEvent.FLAP) {
				// Cancelling these vanilla game events keeps vibration listeners from hearing
				// steps, landings, swimming, splashing and flapping; every other event type still
				// goes through.
				event.setCanceled(true);
			}
		}
	}

	static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		DeepbrewEffectState.GUIDING_TRAILS.remove(event.getEntity().getUUID());
	}

	static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		DeepbrewEffectState.GUIDING_TRAILS.remove(event.getEntity().getUUID());
	}

	static void tickVolcanicSteps(Player player) {
		// Runs on the server only, and only every fourth tick.
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.VOLCANIC_STEPS) || player.tickCount % 4 != 0
				|| !(player.level() instanceof ServerLevel level)) {
			return;
		}
		MobEffectInstance effect = player.getEffect(DwarfsTyrannyModMobEffects.VOLCANIC_STEPS);
		// The radius is 2 at amplifier 0, grows by one per level and is capped at 5 from amplifier
		// 3 up.
		int radius = Math.min(5, 2 + effect.getAmplifier());
		// The centre is taken 0.15 below the feet, so the block being stood in or on is the one
		// used.
		BlockPos center = BlockPos.containing(player.getX(), player.getY() - 0.15, player.getZ());
		int changed = 0;
		// Scans the centre layer and the layer below. The 3D distance check narrows the lower
		// layer: at radius 2, a block one lower and two sideways has a squared distance of 5,
		// which exceeds 4, so it is skipped.
		for (BlockPos cursor : BlockPos.betweenClosed(center.offset(-radius, -1, -radius),
				center.offset(radius, 0, radius))) {
			if (cursor.distSqr(center) > radius * radius || !level.getFluidState(cursor).is(FluidTags.LAVA)) {
				continue;
			}
			// Only lava with air directly above turns to obsidian, so lava under a block or under
			// more lava is left alone.
			if (!level.getBlockState(cursor.above()).isAir()) {
				continue;
			}
			level.setBlockAndUpdate(cursor, Blocks.OBSIDIAN.defaultBlockState());
			changed++;
		}
		if (changed > 0) {
			level.playSound(null, center, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.65F, 1.3F);
			// Sends two smoke particles per converted block, capped at 20.
			level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY(), player.getZ(),
					Math.min(20, changed * 2), 1.0, 0.1, 1.0, 0.02);
		}
	}

	static void tickGuidingGlow(Player player) {
		UUID playerId = player.getUUID();
		ArrayDeque<DeepbrewEffectState.TrailPoint> trail = DeepbrewEffectState.GUIDING_TRAILS
				.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
		long gameTime = player.level().getGameTime();
		// Every point gets the same lifetime added to the current game time, so the deque stays
		// ordered by expiry and pruning can stop at the first live point.
		while (!trail.isEmpty() && trail.peekFirst().expiresAt() <= gameTime) {
			trail.removeFirst();
		}

		if (player.hasEffect(DwarfsTyrannyModMobEffects.GUIDING_GLOW) && player.tickCount % 8 == 0) {
			CompoundTag data = player.getPersistentData();
			Vec3 position = player.position();
			boolean hasPrevious = data.contains(DeepbrewEffectState.TRAIL_X)
					&& data.contains(DeepbrewEffectState.TRAIL_Y)
					&& data.contains(DeepbrewEffectState.TRAIL_Z);
			// With no stored position, the maximum distance forces a first point to be dropped.
			double distanceSquared = hasPrevious
					? position.distanceToSqr(new Vec3(data.getDouble(DeepbrewEffectState.TRAIL_X),
					data.getDouble(DeepbrewEffectState.TRAIL_Y), data.getDouble(DeepbrewEffectState.TRAIL_Z)))
					: Double.MAX_VALUE;
			// Only drop a new trail point after moving at least two blocks
			if (distanceSquared >= 4.0) {
				// The point sits 0.15 above the feet.
				trail.addLast(new DeepbrewEffectState.TrailPoint(position.add(0, 0.15, 0), gameTime + DeepbrewEffectState.TRAIL_LIFETIME_TICKS));
				// When the cap is exceeded, the oldest points are dropped first.
				while (trail.size() > DeepbrewEffectState.MAX_TRAIL_POINTS) {
					trail.removeFirst();
				}
				data.putDouble(DeepbrewEffectState.TRAIL_X, position.x);
				data.putDouble(DeepbrewEffectState.TRAIL_Y, position.y);
				data.putDouble(DeepbrewEffectState.TRAIL_Z, position.z);
			}
		}

		if (trail.isEmpty()) {
			if (!player.hasEffect(DwarfsTyrannyModMobEffects.GUIDING_GLOW)) {
				DeepbrewEffectState.GUIDING_TRAILS.remove(playerId);
			}
			return;
		}
		// Every 10 ticks the server shows one glow particle per point.
		if (player.tickCount % 10 == 0 && player.level() instanceof ServerLevel level) {
			for (DeepbrewEffectState.TrailPoint point : trail) {
				level.sendParticles(ParticleTypes.GLOW, point.position().x, point.position().y, point.position().z,
						1, 0.08, 0.08, 0.08, 0.0);
			}
		}
	}

}
