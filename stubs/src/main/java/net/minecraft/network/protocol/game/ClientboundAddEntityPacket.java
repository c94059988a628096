// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's spawn data, sent to clients; data is a free int (e.g. an owner's id). */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
	private final int id;
	private final UUID uuid;
	private final double x;
	private final double y;
	private final double z;
	private final Vec3 motion;
	private final float xRot;
	private final float yRot;
	private final int data;

	public ClientboundAddEntityPacket(Entity entity, int data) {
		this.id = entity.getId();
		this.uuid = entity.getUUID();
		this.x = entity.getX();
		this.y = entity.getY();
		this.z = entity.getZ();
		// Kept exact; the game clamps each motion part to 3.9 either way, stores it in steps of
		// 1/8000 and packs angles into bytes.
		this.motion = entity.getDeltaMovement();
		this.xRot = entity.getXRot();
		this.yRot = entity.getYRot();
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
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

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public int getData() {
		return data;
	}
}
