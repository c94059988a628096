/*
 * Supplies the client with the mesh layouts for the mod's entity and armor models. When the
 * client-only layer-definition event fires, registerLayerDefinitions pairs each model class's
 * LAYER_LOCATION with a method reference to its createBodyLayer. Renderers that later bake one of
 * these locations rely on this pairing to find the geometry they draw.
 */
package net.mellanex.dwarfstyranny.init;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.client.model.ModelAncientChest;
import net.mellanex.dwarfstyranny.client.model.ModelBlacksmithDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelDwarfArmor;
import net.mellanex.dwarfstyranny.client.model.ModelGuardDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelHammerProjectile;
import net.mellanex.dwarfstyranny.client.model.ModelInnkeeperDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelJewelerDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelKingDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelMythrilArmor;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonBlacksmithDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonGuardDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonInnkeeperDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonJewelerDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonKingDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonVillagerDwarf;
import net.mellanex.dwarfstyranny.client.model.ModelTrainingMannequin;
import net.mellanex.dwarfstyranny.client.model.ModelVillagerDwarf;
import net.mellanex.dwarfstyranny.client.model.Modelgolem_mole;

/**
 * Dist.CLIENT keeps this subscriber off dedicated servers, since the renderer event it listens for
 * only exists on the client.
 */
@EventBusSubscriber(Dist.CLIENT)
public class DwarfsTyrannyModModels {
	/**
	 * The calls only store suppliers keyed by layer location, so the order of the eighteen lines
	 * has no effect on the result.
	 */
	@SubscribeEvent
	public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// createBodyLayer is not run here; the method reference is called when model layers are
		// baked, so a fault in a model's geometry shows up at baking time, not during this event.
		event.registerLayerDefinition(ModelInnkeeperDwarf.LAYER_LOCATION, ModelInnkeeperDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelSkeletonJewelerDwarf.LAYER_LOCATION, ModelSkeletonJewelerDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelSkeletonGuardDwarf.LAYER_LOCATION, ModelSkeletonGuardDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelAncientChest.LAYER_LOCATION, ModelAncientChest::createBodyLayer);
		event.registerLayerDefinition(ModelBlacksmithDwarf.LAYER_LOCATION, ModelBlacksmithDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelGuardDwarf.LAYER_LOCATION, ModelGuardDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelJewelerDwarf.LAYER_LOCATION, ModelJewelerDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelSkeletonInnkeeperDwarf.LAYER_LOCATION, ModelSkeletonInnkeeperDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelSkeletonVillagerDwarf.LAYER_LOCATION, ModelSkeletonVillagerDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelSkeletonBlacksmithDwarf.LAYER_LOCATION, ModelSkeletonBlacksmithDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelVillagerDwarf.LAYER_LOCATION, ModelVillagerDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelKingDwarf.LAYER_LOCATION, ModelKingDwarf::createBodyLayer);
		event.registerLayerDefinition(ModelMythrilArmor.LAYER_LOCATION, ModelMythrilArmor::createBodyLayer);
		event.registerLayerDefinition(ModelHammerProjectile.LAYER_LOCATION, ModelHammerProjectile::createBodyLayer);
		event.registerLayerDefinition(ModelSkeletonKingDwarf.LAYER_LOCATION, ModelSkeletonKingDwarf::createBodyLayer);
		event.registerLayerDefinition(Modelgolem_mole.LAYER_LOCATION, Modelgolem_mole::createBodyLayer);
		event.registerLayerDefinition(ModelDwarfArmor.LAYER_LOCATION, ModelDwarfArmor::createBodyLayer);
		// A new model class needs its own line here with its LAYER_LOCATION and createBodyLayer,
		// or any renderer baking that location will find no model for it.
		event.registerLayerDefinition(ModelTrainingMannequin.LAYER_LOCATION, ModelTrainingMannequin::createBodyLayer);
	}
}
