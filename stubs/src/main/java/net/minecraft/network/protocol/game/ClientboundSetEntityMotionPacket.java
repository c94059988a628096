// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity's new motion for its client; the host's client reads none (its copies follow the server's entities), so it carries nothing. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
	public ClientboundSetEntityMotionPacket(Entity entity) {
	}
}
