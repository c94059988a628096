// Stand-in for the game's class: only what the host's client needs, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The server closed the player's menu. */
public record ClientboundContainerClosePacket() implements Packet<ClientGamePacketListener> {
}
