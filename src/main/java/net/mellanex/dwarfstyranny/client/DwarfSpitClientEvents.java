/*
 * Registers client renderers for the two projectile entities: spit reuses the vanilla llama-spit
 * renderer, and the rock is drawn as a thrown item.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.renderer.entity.LlamaSpitRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class DwarfSpitClientEvents {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_SPIT.get(), LlamaSpitRenderer::new);
        // The rock's item is drawn at 0.55 scale, and the false argument turns off full-bright
        // lighting, so the rock takes the world's light level.
        event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_ROCK.get(),
                context -> new ThrownItemRenderer<>(context, 0.55f, false));
    }
}
