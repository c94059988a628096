/*
 * Sends a player's movement input for a Deepbrew effect from client to server as an action byte
 * and two floats, strafe and forward. On arrival, handle forwards the three values to
 * DeepbrewAdvancedEffectEvents.handleMovementAction, but only when the context's player is a
 * ServerPlayer. In any other case the packet is dropped without effect.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.potion.DeepbrewAdvancedEffectEvents;

public record DeepbrewMovementPayload(byte action, float strafe, float forward) implements CustomPacketPayload {
    public static final Type<DeepbrewMovementPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "deepbrew_movement"));

    /**
     * Wire layout is one byte followed by two 4-byte floats, 9 bytes in all. The reader must take
     * them in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeepbrewMovementPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeByte(payload.action());
                buffer.writeFloat(payload.strafe());
                buffer.writeFloat(payload.forward());
            },
            buffer -> new DeepbrewMovementPayload(buffer.readByte(), buffer.readFloat(), buffer.readFloat()));

    /**
     * Strafe and forward reach the event code exactly as the client sent them, with no clamping at
     * this point.
     */
    public static void handle(DeepbrewMovementPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            DeepbrewAdvancedEffectEvents.handleMovementAction(player, payload.action(), payload.strafe(), payload.forward());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
