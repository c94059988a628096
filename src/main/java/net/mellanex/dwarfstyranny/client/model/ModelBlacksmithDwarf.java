/*
 * Adds nothing to ModelDwarf except its own layer location, so the blacksmith can register and
 * bake a separate layer while reusing the same parts, head look and rendering.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Dwarf blacksmith, on the shared dwarf part tree of ModelDwarf.
 */
public class ModelBlacksmithDwarf<T extends Entity> extends ModelDwarf<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_blacksmith_dwarf"), "main");

	public ModelBlacksmithDwarf(ModelPart root) {
		super(root);
	}
}
