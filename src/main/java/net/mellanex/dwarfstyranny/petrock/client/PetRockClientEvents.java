/*
 * Client-side subscriber that links the pet rock block entity type to PetRockBlockEntityRenderer
 * and the pet rock menu type to PetRockGuiScreen. Both handlers only register constructor
 * references, which the game later calls whenever it builds such a renderer or opens that screen.
 */
package net.mellanex.dwarfstyranny.petrock.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.mellanex.dwarfstyranny.petrock.PetRockRegistry;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class PetRockClientEvents {
    private PetRockClientEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(PetRockRegistry.PET_ROCK_BLOCK_ENTITY, PetRockBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(PetRockRegistry.PET_ROCK_MENU, PetRockGuiScreen::new);
    }
}
