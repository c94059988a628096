// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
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
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
		players.remove(player);
	}

	public void removeAll() {
		for (ServerPlayer player : new ArrayList<>(players)) remove(player);
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
	}

	public void op(GameProfile profile) {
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

	public int getPlayerCount() {
		return players.size();
	}
}
