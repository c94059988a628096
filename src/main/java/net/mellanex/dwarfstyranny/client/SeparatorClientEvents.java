/*
 * Registers the separator's client-side rendering pieces. Two standalone plateau models are added
 * during model loading, so they are baked even though no block state names them. The separator
 * block entity type is bound to SeparatorBlockEntityRenderer. Both handlers run on the client
 * only.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.mellanex.dwarfstyranny.client.renderer.block.SeparatorBlockEntityRenderer;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class SeparatorClientEvents {

	/**
	 * Both keys must be passed to event.register in registerAdditionalModels, or no baked model
	 * exists under them.
	 */
	public static final ModelResourceLocation PLATEAU_OFF = ModelResourceLocation
			.standalone(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "block/separator_plateau_off"));
	public static final ModelResourceLocation PLATEAU_ON = ModelResourceLocation
			.standalone(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "block/separator_plateau_on"));

	private SeparatorClientEvents() {
	}

	@SubscribeEvent
	public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
		event.register(PLATEAU_OFF);
		event.register(PLATEAU_ON);
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The deferred block entity type is resolved with get() here, when renderers are
		// registered.
		event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.SEPARATOR.get(), SeparatorBlockEntityRenderer::new);
	}
}
