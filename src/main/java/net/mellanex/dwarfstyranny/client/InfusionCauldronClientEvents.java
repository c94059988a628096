/*
 * Registers InfusionCauldronRenderer for the infusion cauldron block entity type during client
 * renderer registration; the factory ignores its context and builds a new renderer each time it is
 * called.
 */
package net.mellanex.dwarfstyranny.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.client.renderer.InfusionCauldronRenderer;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class InfusionCauldronClientEvents {
	private InfusionCauldronClientEvents() {
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.INFUSION_CAULDRON.get(),
				context -> new InfusionCauldronRenderer());
	}
}
