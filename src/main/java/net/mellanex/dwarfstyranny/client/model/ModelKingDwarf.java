/*
 * Adds nothing to ModelDwarf but a layer key of its own. The baked root goes straight to the
 * parent constructor, so any part read from the king model is one that ModelDwarf finds.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Dwarf king, on the shared dwarf part tree of ModelDwarf. DwarfKingRenderer reads Dwarf, Torso
 * and Head directly and adds its own head look instead of calling setupAnim.
 */
public class ModelKingDwarf<T extends Entity> extends ModelDwarf<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_king_dwarf"), "main");

	public ModelKingDwarf(ModelPart root) {
		super(root);
	}
}
