/*
 * Keeps per-player grapple state on the server. attach adds up to three anchors. Each tick pulls
 * the player toward the average of the anchor destinations with gravity off, and release restores
 * the player's gravity flag. The STATES map, keyed by UUID, is the only record of an attachment.
 * Sneaking, death, logout, dimension change, losing the gun and losing all anchors all end through
 * release. Each change reaches the player and its trackers as a GrappleStatePayload. The original
 * no-gravity flag is also mirrored into persistent data so login can restore it.
 */
package net.mellanex.dwarfstyranny.grapple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.network.GrappleStatePayload;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class GrappleController {
	public static final double RANGE = 32;
	/**
	 * Speed cap in blocks per tick, applied both to the desired pull and to the blended result in
	 * velocity.
	 */
	public static final double MAX_SPEED = 1.1;
	/**
	 * Attaching a fourth anchor drops the oldest, and reaching exactly three grants the
	 * three_point_attachment advancement.
	 */
	public static final int MAX_ANCHORS = 3;
	/**
	 * An entry exists only while the player holds at least one anchor: attach always appends one,
	 * and tick releases as soon as the list empties.
	 */
	private static final Map<UUID, State> STATES = new HashMap<>();
	/**
	 * Persistent-data key for the pre-grapple no-gravity flag; release removes it, and login
	 * restores from it if it is still present.
	 */
	private static final String GRAVITY_BACKUP = "DwarfsTyrannyGrappleGravity";

	/**
	 * Also false once the player is in another dimension but tick has not yet released them.
	 */
	public static boolean isAttached(ServerPlayer player) {
		State state = STATES.get(player.getUUID());
		return state != null && !state.anchors.isEmpty() && state.dimension == player.level().dimension();
	}

	private static final class State {
		final ResourceKey<Level> dimension;
		/**
		 * Captured once, when the first anchor is placed, so re-attaching while already grappling
		 * never overwrites it with the forced true.
		 */
		final boolean previousNoGravity;
		final List<GrappleAnchor> anchors = new ArrayList<>();
		/**
		 * Updated on each attach; tick releases if this hand no longer holds the grapple gun.
		 */
		InteractionHand hand;

		State(ServerPlayer player, InteractionHand hand) {
			this.dimension = player.level().dimension();
			this.previousNoGravity = player.isNoGravity();
			this.hand = hand;
		}

		/**
		 * Averages the anchors' destinations: two anchors destined at (0,70,0) and (4,70,0) give
		 * (2,70,0). Each caller here reaches it with at least one anchor.
		 */
		Vec3 target(ServerPlayer player) {
			Vec3 sum = Vec3.ZERO;
			for (GrappleAnchor anchor : anchors) {
				sum = sum.add(anchor.destination(player));
			}
			return sum.scale(1 / (double) anchors.size());
		}
	}

	/**
	 * Returns false without changes when sneaking, riding, spectating or creative-flying, or when
	 * the hit lies within 0.5 blocks of an existing anchor. Otherwise the anchor joins the list
	 * and gravity switches off at once.
	 */
	public static boolean attach(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
		if (player.isShiftKeyDown() || player.isPassenger() || player.isSpectator() || player.getAbilities().flying)
			return false;
		State state = STATES.get(player.getUUID());
		if (state == null) {
			state = new State(player, hand);
			STATES.put(player.getUUID(), state);
			// Written only for a new state, so the stored value is the flag from before any
			// grapple.
			player.getPersistentData().putBoolean(GRAVITY_BACKUP, state.previousNoGravity);
		}
		for (GrappleAnchor anchor : state.anchors) {
			if (anchor.point().distanceToSqr(hit.getLocation()) < 0.5 * 0.5)
				return false;
		}
		// With three anchors, removeFirst discards the earliest before the new one is appended.
		if (state.anchors.size() >= MAX_ANCHORS)
			state.anchors.removeFirst();
		state.anchors.add(new GrappleAnchor(hit.getBlockPos().immutable(), hit.getDirection(), hit.getLocation()));
		if (state.anchors.size() == MAX_ANCHORS) {
			ModAdvancements.award(player, "three_point_attachment");
		}
		state.hand = hand;
		player.setNoGravity(true);
		// Clearing fall distance here and on every tick means no fall damage builds up before or
		// during the grapple.
		player.fallDistance = 0;
		sync(player, state);
		player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(), DwarfsTyrannyModSounds.GRAPPLER_GUN.get(), SoundSource.PLAYERS, 0.65F, 0.97F + player.getRandom().nextFloat() * 0.06F);
		return true;
	}

	/**
	 * Pulls with 24% of the remaining offset, capped at MAX_SPEED, and blends 60% of that into the
	 * previous velocity. From rest with the target 2 blocks away, desired is 0.48 and the result
	 * is 0.288. At 10 blocks, desired 2.4 caps to 1.1, giving 0.66. The final check caps the blend
	 * too.
	 */
	public static Vec3 velocity(Vec3 position, Vec3 target, Vec3 previous) {
		Vec3 delta = target.subtract(position);
		// Within 0.02 blocks the player stops dead instead of oscillating around the target.
		if (delta.lengthSqr() < 0.02 * 0.02)
			return Vec3.ZERO;
		Vec3 desired = delta.scale(0.24);
		if (desired.lengthSqr() > MAX_SPEED * MAX_SPEED)
			desired = desired.normalize().scale(MAX_SPEED);
		Vec3 result = previous.lerp(desired, 0.6);
		return result.lengthSqr() > MAX_SPEED * MAX_SPEED ? result.normalize().scale(MAX_SPEED) : result;
	}

	private static GrappleStatePayload payload(ServerPlayer player, State state) {
		return new GrappleStatePayload(player.getId(), state.hand, state.anchors, state.target(player), state.previousNoGravity);
	}

	private static void sync(ServerPlayer player, State state) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload(player, state));
	}

	/**
	 * Removing the state first makes repeated calls harmless, since a second call finds nothing.
	 */
	public static void release(ServerPlayer player) {
		State state = STATES.remove(player.getUUID());
		if (state == null)
			return;
		player.setNoGravity(state.previousNoGravity);
		player.getPersistentData().remove(GRAVITY_BACKUP);
		player.fallDistance = 0;
		// An empty anchor list with a zero target tells clients the attachment has ended.
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new GrappleStatePayload(player.getId(), state.hand, List.of(), Vec3.ZERO, state.previousNoGravity));
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Pre event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		State state = STATES.get(player.getUUID());
		if (state == null)
			return;
		// Any of these ends the attachment, including switching away from the gun in the stored
		// hand.
		if (!player.isAlive() || player.isShiftKeyDown() || player.isSpectator() || player.isPassenger() || player.getAbilities().flying || player.isFallFlying() || state.dimension != player.level().dimension() || !player.getItemInHand(state.hand).is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())) {
			release(player);
			return;
		}
		// Drop anchors that are unloaded, more than 64 blocks away, or no longer backed by a collision box
		boolean changed = state.anchors.removeIf(anchor -> {
			if (!player.level().hasChunkAt(anchor.block()) || anchor.point().distanceToSqr(player.position()) > 4096.0)
				return true;
			// Moves the hit point 0.01 back into the block against the face normal and makes it
			// block-relative, because collision boxes are in block-local coordinates. The 0.001
			// inflation tolerates rounding at the surface.
			Vec3 inside = anchor.point().subtract(Vec3.atLowerCornerOf(anchor.face().getNormal()).scale(0.01)).subtract(Vec3.atLowerCornerOf(anchor.block()));
			return player.level().getBlockState(anchor.block()).getCollisionShape(player.level(), anchor.block()).toAabbs().stream().noneMatch(box -> box.inflate(0.001).contains(inside));
		});
		if (state.anchors.isEmpty()) {
			release(player);
			return;
		}
		// Reapplied every tick in case something else turned gravity back on.
		player.setNoGravity(true);
		player.fallDistance = 0;
		player.setDeltaMovement(velocity(player.position(), state.target(player), player.getDeltaMovement()));
		// Syncs at once when anchors were dropped, otherwise every 20 ticks to refresh clients.
		if (changed || player.tickCount % 20 == 0)
			sync(player, state);
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		// A player who starts tracking someone already grappling missed the earlier syncs, so the
		// current state goes to that observer alone.
		if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof ServerPlayer player) {
			State state = STATES.get(player.getUUID());
			if (state != null)
				PacketDistributor.sendToPlayer(observer, payload(player, state));
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			release(player);
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		// Acts only if a backup survived into login, meaning release did not clear it when the
		// previous session ended.
		if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().contains(GRAVITY_BACKUP)) {
			player.setNoGravity(player.getPersistentData().getBoolean(GRAVITY_BACKUP));
			player.getPersistentData().remove(GRAVITY_BACKUP);
		}
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			release(player);
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			release(player);
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		// Drops every state without touching players' gravity; a leftover persistent backup is
		// handled at their next login.
		STATES.clear();
	}
}
