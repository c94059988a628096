/*
 * Binds each custom entity type of the mod to the renderer that draws it, so the client knows how
 * to display those entities. The subscriber is limited to the physical client, so renderer classes
 * never load on a dedicated server. The entity types are read from the mod's entity register,
 * which must already be filled when the renderer event fires.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.client.renderer.DwarfBlacksmithRenderer;
import net.mellanex.dwarfstyranny.client.renderer.DwarfGuardRenderer;
import net.mellanex.dwarfstyranny.client.renderer.DwarfInnkeeperRenderer;
import net.mellanex.dwarfstyranny.client.renderer.DwarfJewelerRenderer;
import net.mellanex.dwarfstyranny.client.renderer.DwarfKingRenderer;
import net.mellanex.dwarfstyranny.client.renderer.DwarfVillagerRenderer;
import net.mellanex.dwarfstyranny.client.renderer.GolemMoleRenderer;
import net.mellanex.dwarfstyranny.client.renderer.HammerRenderer;
import net.mellanex.dwarfstyranny.client.renderer.SkeletonDwarfBlacksmithRenderer;
import net.mellanex.dwarfstyranny.client.renderer.SkeletonDwarfGuardRenderer;
import net.mellanex.dwarfstyranny.client.renderer.SkeletonDwarfInnkeeperRenderer;
import net.mellanex.dwarfstyranny.client.renderer.SkeletonDwarfJewelerRenderer;
import net.mellanex.dwarfstyranny.client.renderer.SkeletonDwarfKingRenderer;
import net.mellanex.dwarfstyranny.client.renderer.SkeletonDwarfVillagerRenderer;
import net.mellanex.dwarfstyranny.client.renderer.TrainingMannequinRenderer;

/**
 * Dist.CLIENT stops this class from being scanned and loaded on a dedicated server, where the
 * renderer classes it refers to would not be usable.
 */
@EventBusSubscriber(Dist.CLIENT)
public class DwarfsTyrannyModEntityRenderers {
	/**
	 * Called once by the event bus while renderers are being set up; each call passes a registered
	 * entity type and a factory that the client runs later to build the renderer.
	 */
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// get() resolves the deferred entity handle, which works here because entity registration
		// has already completed when this event is posted.
		event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_VILLAGER.get(), DwarfVillagerRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_GUARD.get(), DwarfGuardRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_BLACKSMITH.get(), DwarfBlacksmithRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_INNKEEPER.get(), DwarfInnkeeperRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.SKELETON_DWARF_INNKEEPER.get(), SkeletonDwarfInnkeeperRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.SKELETON_DWARF_BLACKSMITH.get(), SkeletonDwarfBlacksmithRenderer::new);
		// The hammer is one of the mod's entity types, so it gets a renderer like the dwarves do;
		// its renderer is built from its own class.
		event.registerEntityRenderer(DwarfsTyrannyModEntities.HAMMER.get(), HammerRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_KING.get(), DwarfKingRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.SKELETON_DWARF_GUARD.get(), SkeletonDwarfGuardRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.GOLEM_MOLE.get(), GolemMoleRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.SKELETON_DWARF_KING.get(), SkeletonDwarfKingRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.SKELETON_DWARF_VILLAGER.get(), SkeletonDwarfVillagerRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.SKELETON_DWARF_JEWELER.get(), SkeletonDwarfJewelerRenderer::new);
		event.registerEntityRenderer(DwarfsTyrannyModEntities.DWARF_JEWELER.get(), DwarfJewelerRenderer::new);
		// A new entity type needs its own line here as well, since this method only binds the
		// types listed in it.
		event.registerEntityRenderer(DwarfsTyrannyModEntities.TRAINING_MANNEQUIN.get(), TrainingMannequinRenderer::new);
	}
}
