// Stand-in for the game's class: only what the host's client needs, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** One changed slot of a menu; container id -1 is the cursor. */
public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements Packet<ClientGamePacketListener> {
}
