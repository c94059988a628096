/*
 * Registers client renderers for the engraving display and resonant geode block entity types when
 * the renderer registration event fires. Each factory ignores the supplied context and builds a
 * new renderer with no arguments.
 */
package net.mellanex.dwarfstyranny.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.client.renderer.block.EngravingDisplayRenderer;
import net.mellanex.dwarfstyranny.client.renderer.block.ResonantGeodeRenderer;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class ArtisanClientEvents {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.ENGRAVING_DISPLAY.get(),
                context -> new EngravingDisplayRenderer());
        event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.RESONANT_GEODE.get(),
                context -> new ResonantGeodeRenderer());
    }
}
