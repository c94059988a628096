/*
 * Client-to-server payload that carries a block position and a painting array. The codec writes
 * the position and then a length-prefixed byte array, and the decoder caps that array at
 * PAINT_SIZE bytes. Values inside the array are not checked here; the server handler does that
 * with isValidPainting.
 */
package net.mellanex.dwarfstyranny.petrock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * As a record with an array component, equals and hashCode compare the painting by reference, not
 * by contents.
 */
public record PetRockPaintingPayload(BlockPos pos, byte[] painting) implements CustomPacketPayload {
    public static final Type<PetRockPaintingPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "pet_rock_painting"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PetRockPaintingPayload> STREAM_CODEC =
        StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.pos);
                buffer.writeByteArray(payload.painting);
            },
            buffer -> new PetRockPaintingPayload(
                buffer.readBlockPos(), buffer.readByteArray(PetRockBlockEntity.PAINT_SIZE)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
