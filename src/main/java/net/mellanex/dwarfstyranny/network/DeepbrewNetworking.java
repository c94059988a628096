/*
 * Registers five Deepbrew payloads under protocol version "5" when the mod event bus fires
 * RegisterPayloadHandlersEvent. Four go from server to client, and each is routed to a client-side
 * handler. The movement payload goes from client to server and is routed to its own handle method.
 * Each registration binds a type id, the codec that reads and writes it, and the handler.
 */
package net.mellanex.dwarfstyranny.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.mellanex.dwarfstyranny.client.DeepbrewClientEffectEvents;
import net.mellanex.dwarfstyranny.client.DeepbrewCreativeClientEvents;
import net.mellanex.dwarfstyranny.client.RecipeViewerClientData;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DeepbrewNetworking {
    /**
     * Holds no state; it exists only for the static registration method.
     */
    private DeepbrewNetworking() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server when they connect.
        PayloadRegistrar registrar = event.registrar("5");
        // The recipe viewer handler drops the context and passes only the payload on.
        registrar.playToClient(
                RecipeViewerPayload.TYPE,
                RecipeViewerPayload.STREAM_CODEC,
                (payload, context) -> RecipeViewerClientData.handleSync(payload));
        registrar.playToClient(
                DeepbrewCreativePayload.TYPE,
                DeepbrewCreativePayload.STREAM_CODEC,
                DeepbrewCreativeClientEvents::handleSync);
        registrar.playToServer(
                DeepbrewMovementPayload.TYPE,
                DeepbrewMovementPayload.STREAM_CODEC,
                DeepbrewMovementPayload::handle);
        registrar.playToClient(
                GalvanicVisualPayload.TYPE,
                GalvanicVisualPayload.STREAM_CODEC,
                DeepbrewClientEffectEvents::handleGalvanicVisual);
        registrar.playToClient(
                DeepbrewEffectVisualPayload.TYPE,
                DeepbrewEffectVisualPayload.STREAM_CODEC,
                DeepbrewClientEffectEvents::handleEffectVisual);
    }
}
