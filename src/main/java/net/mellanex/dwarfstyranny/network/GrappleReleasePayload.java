/*
 * Defines an empty grapple-release packet with no fields, so the codec writes no bytes and the
 * reader just builds a new instance; the packet's type id is its only content.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GrappleReleasePayload() implements CustomPacketPayload {
	public static final Type<GrappleReleasePayload> TYPE =
			new Type<>(ResourceLocation.parse("dwarfs_tyranny:grapple_release"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GrappleReleasePayload> STREAM_CODEC =
			StreamCodec.of((buffer, value) -> {
			}, buffer -> new GrappleReleasePayload());

	@Override
	public Type<GrappleReleasePayload> type() {
		return TYPE;
	}
}
