/*
 * Carries the burn state of one block hit by the flamethrower from server to client. It holds the
 * block position and four integer counters: state, remaining, age and exposure. The codec writes
 * the position and then the four counters as VarInts. FlamethrowerNetworking routes this packet to
 * FlamethrowerBlockBurnRenderer.receive.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FlamethrowerBlockBurnPayload(
        BlockPos pos,
        int state,
        int remaining,
        int age,
        int exposure
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FlamethrowerBlockBurnPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.parse("dwarfs_tyranny:flamethrower_block_burn"));

    /**
     * A VarInt takes 1 byte for values 0 to 127 and up to 5 bytes for larger ones, and any
     * negative value takes the full 5. Small non-negative counters therefore keep the packet
     * short. The reader must take the fields in the order the writer puts them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlamethrowerBlockBurnPayload> STREAM_CODEC =
            StreamCodec.of((buffer, p) -> {
                                buffer.writeBlockPos(p.pos);
                                buffer.writeVarInt(p.state);
                                buffer.writeVarInt(p.remaining);
                                buffer.writeVarInt(p.age);
                                buffer.writeVarInt(p.exposure);
                            },
                    buffer -> new FlamethrowerBlockBurnPayload(
                            buffer.readBlockPos(),
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readVarInt()));

    @Override
    public Type<FlamethrowerBlockBurnPayload> type() {
        return TYPE;
    }
}
