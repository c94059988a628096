/*
 * Carries the visual data for one flamethrower shot as a custom packet: the shooter id, hand,
 * origin and direction vectors, a gas flag, an int array of cloud values and a random seed. The
 * codec writes the fields in record order, and the reader pulls them back in that same order,
 * which both sides must keep matching.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public record FlamethrowerVisualPayload(int shooter, InteractionHand hand, Vec3 origin,
										Vec3 direction, boolean gas, int[] clouds, long seed)
		implements CustomPacketPayload {
	public static final Type<FlamethrowerVisualPayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:flamethrower_visual"));

	public static final StreamCodec<RegistryFriendlyByteBuf, FlamethrowerVisualPayload> STREAM_CODEC =
			StreamCodec.of((buffer, payload) -> {
				buffer.writeVarInt(payload.shooter());
				buffer.writeEnum(payload.hand());
				buffer.writeVec3(payload.origin());
				buffer.writeVec3(payload.direction());
				buffer.writeBoolean(payload.gas());
				// The array is written with its length in front, and the decoder reads it back
				// with a cap of four entries.
				buffer.writeVarIntArray(payload.clouds());
				buffer.writeLong(payload.seed());
			}, buffer -> new FlamethrowerVisualPayload(buffer.readVarInt(),
					buffer.readEnum(InteractionHand.class), buffer.readVec3(), buffer.readVec3(),
					buffer.readBoolean(), buffer.readVarIntArray(4), buffer.readLong()));

	@Override
	public Type<FlamethrowerVisualPayload> type() {
		return TYPE;
	}
}
