/*
 * Encodes four kinds of galvanic visual effect in one flat record, told apart by the kind byte: a
 * charge level on an entity, an arc, a nail arc, or a burst at a point. The static factories fill
 * only the fields each kind uses and zero the rest, and start() and end() rebuild vectors from the
 * six raw coordinates. Every field has a fixed width, so each packet is 65 bytes: one byte, two
 * four-byte ints, six eight-byte doubles and an eight-byte long.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record GalvanicVisualPayload(
	byte kind,
	int entityId,
	int charge,
	double startX,
	double startY,
	double startZ,
	double endX,
	double endY,
	double endZ,
	long seed
) implements CustomPacketPayload {
	/**
	 * These are the values of the kind byte, and each factory below sets one of them.
	 */
	public static final byte CHARGE = 0;
	public static final byte ARC = 1;
	public static final byte BURST = 2;
	public static final byte NAIL_ARC = 3;
	public static final CustomPacketPayload.Type<GalvanicVisualPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "galvanic_visual"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GalvanicVisualPayload> STREAM_CODEC =
		StreamCodec.of((buf, payload) -> {
			buf.writeByte(payload.kind());
			buf.writeInt(payload.entityId());
			buf.writeInt(payload.charge());
			buf.writeDouble(payload.startX());
			buf.writeDouble(payload.startY());
			buf.writeDouble(payload.startZ());
			buf.writeDouble(payload.endX());
			buf.writeDouble(payload.endY());
			buf.writeDouble(payload.endZ());
			buf.writeLong(payload.seed());
		}, buffer -> new GalvanicVisualPayload(
			buffer.readByte(),
			buffer.readInt(),
			buffer.readInt(),
			buffer.readDouble(),
			buffer.readDouble(),
			buffer.readDouble(),
			buffer.readDouble(),
			buffer.readDouble(),
			buffer.readDouble(),
			buffer.readLong()
		));

	/**
	 * Charge packets carry only the entity id and the charge value, and their coordinates and seed
	 * stay zero.
	 */
	public static GalvanicVisualPayload charge(int entityId, int charge) {
		return new GalvanicVisualPayload(CHARGE, entityId, charge, 0, 0, 0, 0, 0, 0, 0);
	}

	public static GalvanicVisualPayload arc(Vec3 start, Vec3 end, long seed) {
		return new GalvanicVisualPayload(ARC, -1, 0, start.x, start.y, start.z, end.x, end.y, end.z, seed);
	}

	public static GalvanicVisualPayload nailArc(Vec3 start, Vec3 end, long seed) {
		return new GalvanicVisualPayload(NAIL_ARC, -1, 0, start.x, start.y, start.z, end.x, end.y, end.z, seed);
	}

	/**
	 * A burst stores its centre in both start and end, so start() and end() return the same point.
	 */
	public static GalvanicVisualPayload burst(Vec3 center, long seed) {
		return new GalvanicVisualPayload(BURST, -1, 0, center.x, center.y, center.z, center.x, center.y, center.z, seed);
	}

	public Vec3 start() {
		return new Vec3(startX, startY, startZ);
	}

	public Vec3 end() {
		return new Vec3(endX, endY, endZ);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
