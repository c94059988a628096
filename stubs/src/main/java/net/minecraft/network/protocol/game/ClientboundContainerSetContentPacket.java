// Stand-in for the game's class: only what the host's client needs, with plain behaviour.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Every slot of a menu, and the cursor, as the server holds them. */
public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carried) implements Packet<ClientGamePacketListener> {
}
