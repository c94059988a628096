// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** An entity's spawn data, sent to clients; data is a free int (e.g. an owner's id). */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
	private final int id;
	private final UUID uuid;
	private final EntityType<?> type;
	private final double x;
	private final double y;
	private final double z;
	private final Vec3 motion;
	private final float xRot;
	private final float yRot;
	private final float yHeadRot;
	private final int data;

	public ClientboundAddEntityPacket(Entity entity, int data) {
		this(entity.getId(), entity.getUUID(), entity.getX(), entity.getY(), entity.getZ(), entity.getXRot(), entity.getYRot(), entity.getType(), data,
				entity.getDeltaMovement(), entity.getYHeadRot());
	}

	public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot, EntityType<?> type, int data, Vec3 motion,
			double yHeadRot) {
		this.id = id;
		this.uuid = uuid;
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
		this.motion = motion;
		this.xRot = xRot;
		this.yRot = yRot;
		this.yHeadRot = (float) yHeadRot;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public EntityType<?> getType() {
		return type;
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

	public float getYHeadRot() {
		return yHeadRot;
	}

	public int getData() {
		return data;
	}
}
