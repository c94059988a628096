// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players logged in to the server. */
public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<UUID> ops = new HashSet<>();
	private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	/** Logs a player in: lists it, adds it to its level and posts PlayerLoggedInEvent. */
	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
		player.serverLevel().addNewPlayer(player);
		// The joining player gets the server's data, as the game sends it on login.
		NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** Logs a player out: posts PlayerLoggedOutEvent, takes it out of its level and the list. */
	public void remove(ServerPlayer player) {
		// Nothing about the player is saved here; the game's remove also writes the player's data.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		players.remove(player);
	}

	/**
	 * The player's click on respawn after death: the dead player leaves its level and the list, a new player for the same
	 * profile (same entity id) takes over its connection and what restoreFrom carries (posting PlayerEvent.Clone), joins at
	 * the world spawn, and PlayerRespawnEvent is posted. Stand-in: no beds or respawn anchors, one level.
	 */
	public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
		players.remove(player);
		player.serverLevel().removePlayerImmediately(player, reason);
		ServerLevel level = server.overworld();
		ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile(), ClientInformation.createDefault());
		respawned.connection = player.connection;
		respawned.restoreFrom(player, keepInventory);
		respawned.setId(player.getId());
		respawned.setMainArm(player.getMainArm());
		for (String tag : player.getTags()) respawned.addTag(tag);
		level.addNewPlayer(respawned);
		players.add(respawned);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, false));
		return respawned;
	}

	/** A player's advancements are the server's, kept across the player's respawns. */
	public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
		// Made fresh and kept by UUID, with no advancements file read or written, unlike the game.
		PlayerAdvancements found = advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements(player));
		found.setPlayer(player);
		return found;
	}

	public void removeAll() {
		// The game disconnects each connection with a shutdown message instead of calling remove
		// directly.
		for (ServerPlayer player : new ArrayList<>(players)) remove(player);
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
	}

	public void op(GameProfile profile) {
		// Only the UUID is kept: no permission level, no ops file and no update sent to the
		// player, unlike the game.
		ops.add(profile.getId());
	}

	public boolean isOp(GameProfile profile) {
		return ops.contains(profile.getId());
	}

	public MinecraftServer getServer() {
		return server;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
		return null;
	}
}
