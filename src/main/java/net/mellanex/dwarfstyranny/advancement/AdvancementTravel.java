/*
 * Tracks each player's vertical travel on a minecart through a ride record kept in the cart's
 * persistent data. The sequence is fixed: beginRide creates the record, ride is called repeatedly
 * while the cart moves, arrived is checked at an end of the track, and endRide deletes the record.
 * Riders who move the wrong way, jump, or leave the cart are dropped from the record and cannot
 * earn the arrival advancement.
 */
package net.mellanex.dwarfstyranny.advancement;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;

/** Ride state kept in the minecart's persistent data. */
public final class AdvancementTravel {
	private static final String RIDE = "DwarfsTyrannyAdvancementRide";

	private AdvancementTravel() {}

	/**
	 * Records the start Y, the intended direction and the required climb, and enrols each player
	 * aboard with 0 blocks travelled. Non-player passengers are not tracked.
	 */
	public static void beginRide(AbstractMinecart cart, int direction, double height) {
		var ride = new CompoundTag();
		ride.putDouble("Y", cart.getY());
		ride.putInt("Direction", direction);
		ride.putDouble("Height", height);
		var riders = new CompoundTag();
		for (var entity : cart.getPassengers()) {
			if (entity instanceof ServerPlayer player) riders.putDouble(player.getStringUUID(), 0.0D);
		}
		ride.put("Riders", riders);
		cart.getPersistentData().put(RIDE, ride);
	}

	public static void ride(AbstractMinecart cart) {
		var ride = cart.getPersistentData().getCompound(RIDE);
		if (ride.isEmpty()) return;
		// The delta is measured against the Y stored by the previous call, and that Y is then
		// replaced so the next call measures only its own step.
		double delta = cart.getY() - ride.getDouble("Y");
		ride.putDouble("Y", cart.getY());
		CompoundTag riders = ride.getCompound("Riders");
		var aboard = new HashSet<String>();
		for (var entity : cart.getPassengers()) {
			if (!(entity instanceof ServerPlayer player)) continue;
			String key = player.getStringUUID();
			aboard.add(key);
			// A step of more than one block in a single call disqualifies the rider but still
			// counts them as aboard.
			if (Math.abs(delta) > 1.0D) {
				riders.remove(key);
				continue;
			}
			// Moving against Direction drops the rider. For example, Direction 1 with delta -0.5
			// gives -0.5, which is below -0.001. The movement awards below still apply, but the
			// climb is no longer accumulated because the key is gone.
			if (delta * ride.getInt("Direction") < -0.001D) riders.remove(key);
			if (Math.abs(delta) > 0.0001D) {
				ModAdvancements.award(player, "rails_are_optional");
				ModAdvancements.count(player, "wrong_dimension_of_transport", Math.abs(delta), 100.0D);
				if (riders.contains(key)) riders.putDouble(key, riders.getDouble(key) + Math.abs(delta));
			}
		}
		// Iterates over a copy because entries are removed during the loop. This drops riders who
		// are no longer passengers.
		for (String key : Set.copyOf(riders.getAllKeys())) {
			if (!aboard.contains(key)) riders.remove(key);
		}
	}

	public static void arrived(AbstractMinecart cart, boolean top) {
		var ride = cart.getPersistentData().getCompound(RIDE);
		// Direction above 0 pairs with arriving at the top, and Direction 0 or below pairs with
		// the bottom. A mismatched end does nothing.
		if (ride.isEmpty() || ride.getInt("Direction") > 0 != top) return;
		CompoundTag riders = ride.getCompound("Riders");
		for (var entity : cart.getPassengers()) {
			// The tracked climb must be positive and within 0.25 of Height. For example, Height 10
			// needs at least 9.75.
			if (entity instanceof ServerPlayer player && riders.contains(player.getStringUUID()) && riders.getDouble(player.getStringUUID()) > 0.0D && riders.getDouble(player.getStringUUID()) >= ride.getDouble("Height") - 0.25D)
				ModAdvancements.award(player, top ? "going_up" : "going_down");
		}
	}

	public static void endRide(CompoundTag data) {
		data.remove(RIDE);
	}
}
