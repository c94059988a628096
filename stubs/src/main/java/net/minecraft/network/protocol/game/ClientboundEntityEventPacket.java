// Stand-in for the game's class: only what the host sends, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** An entity event (a hurt flash, an attack swing...) that the server broadcasts to the clients. */
public class ClientboundEntityEventPacket implements Packet<ClientGamePacketListener> {
	private final int entityId;
	private final byte eventId;

	public ClientboundEntityEventPacket(Entity entity, byte eventId) {
		this.entityId = entity.getId();
		this.eventId = eventId;
	}

	public Entity getEntity(Level level) {
		return level.getEntity(entityId);
	}

	public byte getEventId() {
		return eventId;
	}
}
