/*
 * Gives the innkeeper its own layer key and passes the baked root to ModelDwarf unchanged. The
 * bone names that the innkeeper clips target are therefore exactly the parts ModelDwarf finds.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Dwarf innkeeper, on the shared dwarf part tree of ModelDwarf. DwarfInnkeeperRenderer reads Dwarf
 * and Torso directly; InnkeeperDwarfAnimation animates the same bones.
 */
public class ModelInnkeeperDwarf<T extends Entity> extends ModelDwarf<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_innkeeper_dwarf"), "main");

	public ModelInnkeeperDwarf(ModelPart root) {
		super(root);
	}
}
