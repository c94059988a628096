package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Worn model of the mythril armour set (see client/ArmorClient): the same humanoid placeholder
 * layer as ModelDwarfArmor, under its own location.
 */
public class ModelMythrilArmor {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_mythril_armor"), "main");

	public static LayerDefinition createBodyLayer() {
		return ModelDwarfArmor.createBodyLayer();
	}
}
