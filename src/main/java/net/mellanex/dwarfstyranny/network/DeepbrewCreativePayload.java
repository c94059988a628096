/*
 * Carries a list of ingredient ids as a custom play payload. Its codec writes the list as a
 * length-prefixed collection of resource locations and reads it back in the same order.
 */
package net.mellanex.dwarfstyranny.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeepbrewCreativePayload(List<ResourceLocation> ingredients) implements CustomPacketPayload {
    public static final Type<DeepbrewCreativePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "deepbrew_creative"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeepbrewCreativePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeCollection(payload.ingredients(), FriendlyByteBuf::writeResourceLocation),
            buffer -> new DeepbrewCreativePayload(buffer.readList(FriendlyByteBuf::readResourceLocation)));

    /**
     * Replaces the argument with an unmodifiable copy, so later changes to the caller's list never
     * reach the payload. List.copyOf also throws NullPointerException on a null list or a null
     * element.
     */
    public DeepbrewCreativePayload {
        ingredients = List.copyOf(ingredients);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
