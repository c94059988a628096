/*
 * On each datapack sync, builds the creative-menu ingredient list from the server's current
 * resource manager and sends it as one payload to every player the event reports as relevant.
 */
package net.mellanex.dwarfstyranny.deepbrew;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.mellanex.dwarfstyranny.network.DeepbrewCreativePayload;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DeepbrewCreativeSyncEvents {
    private DeepbrewCreativeSyncEvents() {
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent event) {
        List<ResourceLocation> ingredients = DeepbrewInfusionManager.getCreativeIngredients(
                event.getPlayerList().getServer().getResourceManager());
        // The payload is built once and the same object goes to each recipient.
        DeepbrewCreativePayload payload = new DeepbrewCreativePayload(ingredients);
        event.getRelevantPlayers().forEach(player ->
                PacketDistributor.sendToPlayer(player, payload));
    }
}
