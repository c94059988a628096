/*
 * Registers the payloads for the flamethrower, nail gun, grapple and lightning thrower under
 * version "1" when the mod event bus fires RegisterPayloadHandlersEvent. Two payloads go from
 * client to server, the nail recall request and the grapple release. Both defer their work through
 * enqueueWork and act only when the sender is a ServerPlayer. The other seven are client-bound and
 * go straight to the receive or arrive methods of their client classes.
 */
package net.mellanex.dwarfstyranny.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.mellanex.dwarfstyranny.client.FlamethrowerBlockBurnRenderer;
import net.mellanex.dwarfstyranny.client.FlamethrowerClient;
import net.mellanex.dwarfstyranny.client.FlamethrowerGasClient;
import net.mellanex.dwarfstyranny.client.GrappleClient;
import net.mellanex.dwarfstyranny.client.LightningThrowerClient;
import net.mellanex.dwarfstyranny.client.NailGunClient;
import net.mellanex.dwarfstyranny.grapple.GrappleController;
import net.mellanex.dwarfstyranny.item.NailGunItem;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class FlamethrowerNetworking {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // event.registrar("1") is called again for each registration, so all nine registrations
        // carry the same version string. The recall request's payload is never read; only the
        // sending player decides what is recalled.
        event.registrar("1").playToServer(NailRecallRequestPayload.TYPE, NailRecallRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The player check runs inside the queued task. A context without a
                    // ServerPlayer queues work that then does nothing.
                    if (context.player() instanceof ServerPlayer player) {
                        NailGunItem.recall(player);
                    }
                }));
        // Client-bound handlers are bare method references that get the payload and context
        // directly. Any hop to the main thread is left to those methods.
        event.registrar("1").playToClient(NailRecallArrivalPayload.TYPE, NailRecallArrivalPayload.STREAM_CODEC,
                NailGunClient::arrive);
        event.registrar("1").playToClient(GrappleStatePayload.TYPE, GrappleStatePayload.STREAM_CODEC,
                GrappleClient::receive);
        // Release works like recall: the payload contents are ignored, and only the sending
        // ServerPlayer is passed to GrappleController.release.
        event.registrar("1").playToServer(GrappleReleasePayload.TYPE, GrappleReleasePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        GrappleController.release(player);
                    }
                }));
        event.registrar("1").playToClient(NailGunVisualPayload.TYPE, NailGunVisualPayload.STREAM_CODEC,
                NailGunClient::receive);
        event.registrar("1").playToClient(FlamethrowerVisualPayload.TYPE,
                FlamethrowerVisualPayload.STREAM_CODEC, FlamethrowerClient::receive);
        event.registrar("1").playToClient(FlamethrowerGasPayload.TYPE, FlamethrowerGasPayload.STREAM_CODEC,
                FlamethrowerGasClient::receive);
        event.registrar("1").playToClient(FlamethrowerBlockBurnPayload.TYPE,
                FlamethrowerBlockBurnPayload.STREAM_CODEC, FlamethrowerBlockBurnRenderer::receive);
        event.registrar("1").playToClient(LightningThrowerVisualPayload.TYPE,
                LightningThrowerVisualPayload.STREAM_CODEC, LightningThrowerClient::receive);
    }

}
