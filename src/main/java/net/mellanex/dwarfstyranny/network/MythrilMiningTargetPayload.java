/*
 * Carries a mythril-mining target with its block, face index, centre point, rotation angle in
 * degrees and scale, and registers a client-bound handler that hands each received payload to
 * MythrilMiningClient.target. The helper methods build an orthonormal frame on the face: the
 * normal, a fixed in-plane axis and a perpendicular one, with both in-plane axes then rotated by
 * the angle.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.client.MythrilMiningClient;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public record MythrilMiningTargetPayload(BlockPos block, double x, double y, double z,
										 int face, float angle, float scale)
		implements CustomPacketPayload {
	public static final Type<MythrilMiningTargetPayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:mythril_mining_target"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MythrilMiningTargetPayload> CODEC =
			StreamCodec.of((buffer, payload) -> {
				buffer.writeBlockPos(payload.block);
				buffer.writeDouble(payload.x);
				buffer.writeDouble(payload.y);
				buffer.writeDouble(payload.z);
				// The face index is sent as a single byte and read back unsigned.
				buffer.writeByte(payload.face);
				buffer.writeFloat(payload.angle);
				buffer.writeFloat(payload.scale);
			}, buffer -> new MythrilMiningTargetPayload(buffer.readBlockPos(), buffer.readDouble(),
					buffer.readDouble(), buffer.readDouble(), buffer.readUnsignedByte(),
					buffer.readFloat(), buffer.readFloat()));

	/**
	 * Returns an all-zero payload at the origin block with face index 0.
	 */
	public static MythrilMiningTargetPayload clear() {
		return new MythrilMiningTargetPayload(BlockPos.ZERO, 0, 0, 0, 0, 0, 0);
	}

	public Vec3 center() { return new Vec3(x, y, z); }

	public Vec3 normal() {
		return Vec3.atLowerCornerOf(Direction.from3DDataValue(face).getNormal());
	}

	public Vec3 baseHorizontal() {
		// Picks an in-plane axis perpendicular to the normal: Z for east or west faces, X
		// otherwise. For the up face (index 1, normal 0,1,0) this gives (1,0,0), and baseVertical
		// is normal × that = (0,0,-1).
		return Direction.from3DDataValue(face).getAxis() == Direction.Axis.X
				? new Vec3(0, 0, 1)
				: new Vec3(1, 0, 0);
	}

	public Vec3 baseVertical() { return normal().cross(baseHorizontal()); }

	public Vec3 horizontal() {
		// At an angle of 0, horizontal() equals baseHorizontal(); at 90 it equals baseVertical().
		double radians = Math.toRadians(angle);
		return baseHorizontal().scale(Math.cos(radians)).add(baseVertical().scale(Math.sin(radians)));
	}

	public Vec3 vertical() { return normal().cross(horizontal()); }

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// The payload is registered under version string "1", and enqueueWork runs the client
		// update on the main thread rather than the network thread.
		event.registrar("1")
				.playToClient(TYPE, CODEC, (MythrilMiningTargetPayload payload, IPayloadContext context) ->
						context.enqueueWork(() -> MythrilMiningClient.target(payload)));
	}
}
