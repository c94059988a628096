// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// The stand-in's players have no network connection: packets go nowhere (a host that shows them
// replaces the player's connection with one whose send does), teleports move the player.
public class ServerGamePacketListenerImpl {
	public ServerPlayer player;

	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		this.player = player;
	}

	public void send(Packet<?> packet) {
	}

	public void teleport(double x, double y, double z, float yRot, float xRot) {
		// The game's teleport also sends the client a position packet and waits for the client to
		// confirm it.
		this.player.absMoveTo(x, y, z, yRot, xRot);
	}
}
