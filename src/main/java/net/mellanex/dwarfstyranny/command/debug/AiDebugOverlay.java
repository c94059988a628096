/*
 * Keeps a shared set of player UUIDs who turned on the dwarf AI overlay. Once every 20 server
 * ticks, each viewer is sent a DwarfDebugPayload with up to 16 of the nearest living dwarfs and
 * their AiCommands summaries. Players join or leave the set through the toggle and set commands.
 * Logout and server stop remove entries, and the tick drops viewers who are offline or no longer
 * have permission.
 */
package net.mellanex.dwarfstyranny.command.debug;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.command.AiCommands;
import net.mellanex.dwarfstyranny.command.CommandSupport;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.network.DwarfDebugPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class AiDebugOverlay {
	/**
	 * Holds UUIDs rather than player objects, so each tick looks the player up again in the
	 * server's player list.
	 */
	private static final Set<UUID> VIEWERS = new HashSet<>();

	static int toggle(CommandSourceStack source) throws CommandSyntaxException {
		// Flips the caller's current membership. getPlayerOrException throws when the source is
		// not a player, so the console cannot use the overlay.
		return set(source, !VIEWERS.contains(source.getPlayerOrException().getUUID()));
	}

	static int set(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		if (enabled) {
			VIEWERS.add(player.getUUID());
		} else {
			VIEWERS.remove(player.getUUID());
			// Turning the overlay off sends one payload with an empty entry list for the player's
			// current dimension; turning it on sends nothing until the next 20th tick.
			PacketDistributor.sendToPlayer(player, new DwarfDebugPayload(player.level().dimension().location(), List.of()));
		}
		CommandSupport.info(source, "ai.overlay", CommandSupport.state(enabled));
		return 1;
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		VIEWERS.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		VIEWERS.clear();
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		// Runs only on ticks whose count is a multiple of 20, for example 0, 20 and 40. It returns
		// at once when nobody is viewing, which skips all lookups.
		if (VIEWERS.isEmpty() || event.getServer().getTickCount() % 20 != 0) {
			return;
		}
		// Viewers who went offline or lost permission are dropped; the rest get the nearest dwarfs.
		VIEWERS.removeIf(id -> {
			var player = event.getServer().getPlayerList().getPlayer(id);
			// Level 2 matches the requirement on the debug root, so a viewer who loses that
			// permission stops getting data.
			if (player == null || !player.hasPermissions(2)) {
				return true;
			}
			// The inflated box is a cube with a 32-block half-width. The predicate's 1024 is 32
			// squared, so it trims the cube's corners to a 32-block sphere.
			List<DwarfIdleMob> nearby = player.serverLevel().getEntitiesOfClass(
					DwarfIdleMob.class,
					player.getBoundingBox().inflate(32.0),
					d -> d.isAlive() && player.distanceToSqr(d) <= 1024.0
			);
			// Sorts by squared distance, nearest first, so the limit below keeps the 16 closest
			// dwarfs.
			nearby.sort(Comparator.comparingDouble(player::distanceToSqr));
			List<DwarfDebugPayload.Entry> entries = nearby.stream()
																										.limit(16)
																										.map(d -> new DwarfDebugPayload.Entry(d.getId(), d.getUUID(), AiCommands.summary(d)))
																										.toList();
			PacketDistributor.sendToPlayer(player, new DwarfDebugPayload(player.level().dimension().location(), entries));
			// Returning false keeps this viewer in the set for the next pass.
			return false;
		});
	}
}
