// Stand-in for the game's class: only what the host's client needs, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

/** A menu opened on the server; extraData (null without a writer) is what NeoForge's open-screen payload carries beside it. */
public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, byte[] extraData) implements Packet<ClientGamePacketListener> {
}
