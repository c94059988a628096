/*
 * Reuses ModelDwarfArmor's parts and mesh under a separate layer key, so the mythril set gets its
 * own baked copy without defining a mesh.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Worn model of the mythril armour set (see client/ArmorClient): the same humanoid placeholder
 * parts as ModelDwarfArmor, under its own layer location.
 */
public class ModelMythrilArmor<T extends Entity> extends ModelDwarfArmor<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_mythril_armor"), "main");

	public ModelMythrilArmor(ModelPart root) {
		super(root);
	}

	/**
	 * A static method hides the parent's rather than overriding it, so this only forwards. Any
	 * change to ModelDwarfArmor's mesh therefore changes both layers.
	 */
	public static LayerDefinition createBodyLayer() {
		return ModelDwarfArmor.createBodyLayer();
	}
}
