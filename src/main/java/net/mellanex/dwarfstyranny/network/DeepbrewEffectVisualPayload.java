/*
 * Packs one visual event for a Deepbrew effect into a fixed-shape packet: a kind byte, an entity
 * network id, an origin and a target point, a yaw, a strength and a random seed. The four static
 * factories fill that shape through create, which takes the id and yaw from the entity passed in.
 * On the receiving side, origin() and target() rebuild vectors from the six coordinates. Every
 * kind sends all eleven fields, so a visual that needs only one point still carries both.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DeepbrewEffectVisualPayload(
        byte kind,
        int entityId,
        double originX,
        double originY,
        double originZ,
        double targetX,
        double targetY,
        double targetZ,
        float yaw,
        float strength,
        long seed
) implements CustomPacketPayload {
    /**
     * These kind values become the first byte on the wire. The decoder passes any byte through as
     * read, so a receiver has to match it against these constants itself.
     */
    public static final byte LAST_BREATH = 0;
    public static final byte SPECTRAL_STEP = 1;
    public static final byte ELASTIC_BOUNCE = 2;
    public static final byte PERSONAL_GRAVITY = 3;

    public static final Type<DeepbrewEffectVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "deepbrew_effect_visual"));

    /**
     * The writer and reader must list fields in the same order: 1 byte, a 4-byte int, six 8-byte
     * doubles, two 4-byte floats and an 8-byte long, 69 bytes in all. Adding or moving a field
     * means changing both lambdas at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeepbrewEffectVisualPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeByte(payload.kind());
                buffer.writeInt(payload.entityId());
                buffer.writeDouble(payload.originX());
                buffer.writeDouble(payload.originY());
                buffer.writeDouble(payload.originZ());
                buffer.writeDouble(payload.targetX());
                buffer.writeDouble(payload.targetY());
                buffer.writeDouble(payload.targetZ());
                buffer.writeFloat(payload.yaw());
                buffer.writeFloat(payload.strength());
                buffer.writeLong(payload.seed());
            },
            buffer -> new DeepbrewEffectVisualPayload(
                    buffer.readByte(),
                    buffer.readInt(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readLong()));

    /**
     * Origin and target are the same current position, so this visual has a single point, and
     * strength is fixed at 1.
     */
    public static DeepbrewEffectVisualPayload lastBreath(Entity entity, long seed) {
        Vec3 position = entity.position();
        return create(LAST_BREATH, entity, position, position, 1.0F, seed);
    }

    public static DeepbrewEffectVisualPayload spectralStep(Entity entity, Vec3 origin, Vec3 destination, long seed) {
        return create(SPECTRAL_STEP, entity, origin, destination, 1.0F, seed);
    }

    /**
     * Only this factory passes a caller-chosen strength; the others fix it at 1.0F.
     */
    public static DeepbrewEffectVisualPayload elasticBounce(Entity entity, float strength, long seed) {
        Vec3 position = entity.position();
        return create(ELASTIC_BOUNCE, entity, position, position, strength, seed);
    }

    /**
     * Sends seed 0L and reads entity.position() twice, once for origin and once for target.
     */
    public static DeepbrewEffectVisualPayload personalGravity(Entity entity) {
        return create(PERSONAL_GRAVITY, entity, entity.position(), entity.position(), 1.0F, 0L);
    }

    /**
     * Yaw is read from entity.getYRot() when the packet is built, so the visual uses the entity's
     * facing at that moment.
     */
    private static DeepbrewEffectVisualPayload create(
            byte kind,
            Entity entity,
            Vec3 origin,
            Vec3 target,
            float strength,
            long seed
    ) {
        return new DeepbrewEffectVisualPayload(
                kind,
                entity.getId(),
                origin.x,
                origin.y,
                origin.z,
                target.x,
                target.y,
                target.z,
                entity.getYRot(),
                strength,
                seed);
    }

    /**
     * Builds a new Vec3 from the stored doubles on each call.
     */
    public Vec3 origin() {
        return new Vec3(originX, originY, originZ);
    }

    public Vec3 target() {
        return new Vec3(targetX, targetY, targetZ);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
