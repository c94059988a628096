// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's new motion, sent to clients. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
	private final int id;
	private final Vec3 motion;

	public ClientboundSetEntityMotionPacket(Entity entity) {
		this(entity.getId(), entity.getDeltaMovement());
	}

	public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
		this.id = id;
		this.motion = motion;
	}

	public int getId() {
		return id;
	}

	public double getXa() {
		return motion.x;
	}

	public double getYa() {
		return motion.y;
	}

	public double getZa() {
		return motion.z;
	}
}
