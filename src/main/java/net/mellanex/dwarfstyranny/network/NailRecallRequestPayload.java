/*
 * Defines an empty nail-recall request packet: the codec writes nothing and decodes to a new
 * instance, so the type id alone carries the request.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NailRecallRequestPayload() implements CustomPacketPayload {
	public static final Type<NailRecallRequestPayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:nail_recall_request"));
	public static final StreamCodec<RegistryFriendlyByteBuf, NailRecallRequestPayload> STREAM_CODEC =
			StreamCodec.of((buffer, request) -> {}, buffer -> new NailRecallRequestPayload());

	@Override
	public Type<NailRecallRequestPayload> type() { return TYPE; }
}
