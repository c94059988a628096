/*
 * Carries a nail-gun shot's visual cue as a packet that holds only the shooter's entity id,
 * written as a VarInt, and the hand used, written as an enum. The reader takes both back in the
 * same order.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record NailGunVisualPayload(int shooter, InteractionHand hand) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<NailGunVisualPayload> TYPE =
		new CustomPacketPayload.Type<>(ResourceLocation.parse("dwarfs_tyranny:nail_gun_visual"));
	public static final StreamCodec<RegistryFriendlyByteBuf, NailGunVisualPayload> STREAM_CODEC =
		StreamCodec.of((buf, payload) -> {
			buf.writeVarInt(payload.shooter());
			buf.writeEnum(payload.hand());
		}, buffer -> new NailGunVisualPayload(buffer.readVarInt(), buffer.readEnum(InteractionHand.class)));

	@Override
	public CustomPacketPayload.Type<NailGunVisualPayload> type() {
		return TYPE;
	}
}
