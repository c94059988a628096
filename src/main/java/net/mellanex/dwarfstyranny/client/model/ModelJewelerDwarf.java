/*
 * Only a layer key of its own. The constructor passes the baked root straight to ModelDwarf, which
 * does all part lookup, posing and drawing.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Dwarf jeweler, on the shared dwarf part tree of ModelDwarf.
 */
public class ModelJewelerDwarf<T extends Entity> extends ModelDwarf<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_jeweler_dwarf"), "main");

	public ModelJewelerDwarf(ModelPart root) {
		super(root);
	}
}
