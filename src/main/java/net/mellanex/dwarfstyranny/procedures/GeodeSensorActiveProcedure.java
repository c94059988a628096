/*
 * Using the sensor scans a cube around the given position for the nearest block in the geodes_ores
 * tag. A hit starts per-player tracking that beeps and sends a particle toward the target, faster
 * and higher-pitched as the player closes in. The static TRACKING map, keyed by player UUID, is
 * shared by execute, the tick, logout and shutdown handlers. While a player is tracked, further
 * uses are ignored. The item cooldown starts at once after a failed scan, or when tracking stops.
 */
package net.mellanex.dwarfstyranny.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModParticleTypes;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public class GeodeSensorActiveProcedure {

	private static final TagKey<Block> GEODES = BlockTags.create(
			ResourceLocation.parse("dwarfs_tyranny:geodes_ores")
	);

	private static final Map<UUID, Tracking> TRACKING = new HashMap<>();
	private static final int TRACKING_TICKS = 400; // 20s
	private static final int COOLDOWN_TICKS = 200; // 10s
	/**
	 * Half-width of the search cube on each axis, so the scan covers 41 x 41 x 41 positions.
	 */
	private static final int DETECTION_RANGE = 20;

	private static final class Tracking {
		final BlockPos target;
		final ResourceKey<Level> dimension;
		final Item item;

		/**
		 * remaining counts down the tracking lifetime, sincePulse counts ticks since the last
		 * pulse, and secondBeep counts down to an extra close-range beep.
		 */
		int remaining = TRACKING_TICKS;
		int sincePulse;
		int secondBeep;

		Tracking(BlockPos target, ServerPlayer player, Item item) {
			this.target = target;
			this.dimension = player.level().dimension();
			this.item = item;
		}
	}

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {

		if (!(entity instanceof ServerPlayer player) || TRACKING.containsKey(player.getUUID()))
			return;

		if (player.getCooldowns().isOnCooldown(itemstack.getItem())) {
			return;
		}

		BlockPos origin = BlockPos.containing(x, y, z);

		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		BlockPos target = null;
		int best = Integer.MAX_VALUE;

		// Loops run dx, dz, then dy, each ascending; best holds the smallest squared distance
		// found so far.
		for (int dx = -DETECTION_RANGE; dx <= DETECTION_RANGE; dx++) {
			for (int dz = -DETECTION_RANGE; dz <= DETECTION_RANGE; dz++) {

				int hd = dx * dx + dz * dz;
				// Adding dy*dy only grows the distance, so a column already past best can hold no
				// closer hit. Example: once best is 4, every column with dx*dx+dz*dz above 4 is
				// skipped.
				if (hd > best)
					continue;

				pos.set(origin.getX() + dx, origin.getY(), origin.getZ() + dz);

				if (!world.hasChunkAt(pos))
					continue;

				for (int dy = -DETECTION_RANGE; dy <= DETECTION_RANGE; dy++) {

					int dist = hd + dy * dy;
					if (dist > best)
						continue;

					pos.setY(origin.getY() + dy);

					if (!world.getBlockState(pos).is(GEODES))
						continue;

					// A hit at equal distance replaces the target only if it shares the target's X
					// and has a lower Y, or the same Y and a lower Z. Example: with best 9 at Y 5,
					// a hit at the same X and Y 4 takes over, but one at another X does not.
					if (dist < best
							|| target == null
							|| pos.getX() == target.getX()
							&& (pos.getY() < target.getY()
							|| pos.getY() == target.getY()
							&& pos.getZ() < target.getZ())) {

						best = dist;
						target = pos.immutable();
					}
				}
			}
		}

		if (target != null) {

			ModAdvancements.award(entity, "something_beneath_us");

			Tracking tracking = new Tracking(target, player, itemstack.getItem());

			TRACKING.put(player.getUUID(), tracking);

			// The first pulse fires at once, so feedback comes on the same tick as the use.
			pulse(player, tracking, distance(player, tracking));

		} else {

			// cooldown when nothing was found
			player.getCooldowns().addCooldown(itemstack.getItem(), COOLDOWN_TICKS);

			player.serverLevel().playSound(
					null,
					player.blockPosition(),
					BuiltInRegistries.SOUND_EVENT.get(
							ResourceLocation.parse("dwarfs_tyranny:sensor_fail")
					),
					SoundSource.NEUTRAL,
					1.0F,
					1.0F
			);
		}
	}

	/**
	 * Runs once per player tick and ends tracking when the lifetime runs out, the player dies or
	 * changes dimension, the target's chunk unloads, or the target leaves the geodes tag.
	 */
	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {

		if (!(event.getEntity() instanceof ServerPlayer player))
			return;

		Tracking t = TRACKING.get(player.getUUID());
		if (t == null)
			return;

		if (--t.remaining <= 0
				|| !player.isAlive()
				|| player.level().dimension() != t.dimension
				|| !player.serverLevel().hasChunkAt(t.target)
				|| !player.serverLevel().getBlockState(t.target).is(GEODES)) {

			stop(player);
			return;
		}

		double dist = distance(player, t);

		// The extra beep fires three ticks after a close pulse, when secondBeep reaches 0, and
		// only if the player is still within 4 blocks.
		if (t.secondBeep > 0 && --t.secondBeep == 0 && dist < 4) {
			beep(player, t, dist);
		}

		// Recomputed every tick from the current distance. Example: 0 blocks gives 10 ticks, 12
		// gives 10+25=35, and 24 or more gives 60.
		int interval = 10 + (int) (50 * Math.min(dist / 24.0, 1.0));

		if (++t.sincePulse >= interval) {
			pulse(player, t, dist);
		}
	}

	private static double distance(ServerPlayer p, Tracking t) {
		return p.position().distanceTo(Vec3.atCenterOf(t.target));
	}

	private static void pulse(ServerPlayer player, Tracking t, double dist) {
		beep(player, t, dist);
		t.sincePulse = 0;
		t.secondBeep = dist < 4 ? 3 : 0;
	}

	private static void beep(ServerPlayer player, Tracking t, double dist) {

		// Pitch is 2.0 at 0 blocks, 1.25 at 12, and 0.5 from 24 on.
		float pitch = (float) (2.0 - 1.5 * Math.min(dist / 24.0, 1.0));

		player.serverLevel().playSound(
				null,
				player.blockPosition(),
				BuiltInRegistries.SOUND_EVENT.get(
						ResourceLocation.parse("dwarfs_tyranny:sensor_detect")
				),
				SoundSource.NEUTRAL,
				1.0F,
				pitch
		);

		Vec3 origin = player.position().add(0, 1, 0);
		Vec3 dir = Vec3.atCenterOf(t.target).subtract(origin).normalize();

		// A count of 0 makes sendParticles use the offsets as a direction with speed 0.2, so one
		// particle heads toward the target.
		player.serverLevel().sendParticles(
				DwarfsTyrannyModParticleTypes.SENSOR.get(),
				origin.x, origin.y, origin.z,
				0,
				dir.x, dir.y, dir.z,
				0.2
		);
	}

	private static void stop(ServerPlayer player) {

		Tracking t = TRACKING.remove(player.getUUID());
		if (t != null) {
			// cooldown applied after search ends
			player.getCooldowns().addCooldown(t.item, COOLDOWN_TICKS);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {

		if (event.getEntity() instanceof ServerPlayer p)
			stop(p);
	}

	/**
	 * Clears every entry without applying cooldowns.
	 */
	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		TRACKING.clear();
	}
}
