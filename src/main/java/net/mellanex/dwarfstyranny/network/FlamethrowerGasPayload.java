/*
 * Describes one flamethrower gas cloud to the client: an integer id, a centre point, a radius, a
 * density, a remaining counter and whether the cloud is ignited. FlamethrowerNetworking hands the
 * packet to FlamethrowerGasClient.receive.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record FlamethrowerGasPayload(
        int id,
        Vec3 center,
        float radius,
        float density,
        int remaining,
        boolean ignited
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FlamethrowerGasPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.parse("dwarfs_tyranny:flamethrower_gas"));

    /**
     * Layout is a VarInt id, the centre through writeVec3, two 4-byte floats, a VarInt remaining
     * count and a boolean. The reader mirrors this field by field, so reordering only one side
     * misreads every field after the change.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlamethrowerGasPayload> STREAM_CODEC =
            StreamCodec.of((buffer, p) -> {
                                buffer.writeVarInt(p.id);
                                buffer.writeVec3(p.center);
                                buffer.writeFloat(p.radius);
                                buffer.writeFloat(p.density);
                                buffer.writeVarInt(p.remaining);
                                buffer.writeBoolean(p.ignited);
                            },
                    buffer -> new FlamethrowerGasPayload(
                            buffer.readVarInt(),
                            buffer.readVec3(),
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readVarInt(),
                            buffer.readBoolean()));

    @Override
    public Type<FlamethrowerGasPayload> type() {
        return TYPE;
    }
}
