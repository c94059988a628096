// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Empty, unlike the game's, which declares a handle method per packet.
 */
public interface ClientGamePacketListener extends PacketListener {
}
