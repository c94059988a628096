// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

// Posted when data is sent to one joining player, or to every player after a reload (player null).
public class OnDatapackSyncEvent extends Event {
	private final PlayerList playerList;
	private final ServerPlayer player;

	public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
		this.playerList = playerList;
		this.player = player;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public Stream<ServerPlayer> getRelevantPlayers() {
		return player == null ? playerList.getPlayers().stream() : Stream.of(player);
	}
}
