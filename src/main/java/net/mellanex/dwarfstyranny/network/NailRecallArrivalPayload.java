/*
 * Signals a nail-recall arrival for a player and hand as a packet. The player's entity id goes out
 * as a VarInt and the hand as an enum, and the reader rebuilds the record from them in that order.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record NailRecallArrivalPayload(int player, InteractionHand hand) implements CustomPacketPayload {
	public static final Type<NailRecallArrivalPayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:nail_recall_arrival"));
	public static final StreamCodec<RegistryFriendlyByteBuf, NailRecallArrivalPayload> STREAM_CODEC =
			StreamCodec.of((buffer, arrival) -> {
				buffer.writeVarInt(arrival.player());
				buffer.writeEnum(arrival.hand());
			}, buffer -> new NailRecallArrivalPayload(buffer.readVarInt(),
					buffer.readEnum(InteractionHand.class)));

	@Override
	public Type<NailRecallArrivalPayload> type() { return TYPE; }
}
