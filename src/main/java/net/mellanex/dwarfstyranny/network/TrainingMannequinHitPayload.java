/*
 * Carries a training mannequin hit from server to client: an entity id, a damage value and x and z
 * floats. The client handler queues its work on the main client thread, looks the id up in the
 * player's level and passes the three floats to receiveHit on a mannequin. An id that is missing
 * or names another kind of entity is ignored.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.entity.TrainingMannequinEntity;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public record TrainingMannequinHitPayload(int entityId, float damage, float x, float z) implements CustomPacketPayload {
    public static final Type<TrainingMannequinHitPayload> TYPE = new Type<>(ResourceLocation.parse("dwarfs_tyranny:training_mannequin_hit"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TrainingMannequinHitPayload> CODEC = StreamCodec.of(
        (buffer, hit) -> {
            // Field order here must match the reading order in the decoder.
            buffer.writeVarInt(hit.entityId);
            buffer.writeFloat(hit.damage);
            buffer.writeFloat(hit.x);
            buffer.writeFloat(hit.z);
        },
        buffer -> new TrainingMannequinHitPayload(buffer.readVarInt(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork moves the entity lookup off the network thread, because level access belongs
        // on the main thread.
        event.registrar("1").playToClient(TYPE, CODEC, (hit, context) -> context.enqueueWork(() -> {
            Entity entity = context.player().level().getEntity(hit.entityId);
            if (entity instanceof TrainingMannequinEntity mannequin) mannequin.receiveHit(hit.damage, hit.x, hit.z);
        }));
    }
}
