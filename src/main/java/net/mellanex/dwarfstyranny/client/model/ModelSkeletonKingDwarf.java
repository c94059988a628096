/*
 * A layer key for the skeleton king over ModelDwarf. The constructor forwards the baked root, so
 * every part and pose comes from the parent.
 */
package net.mellanex.dwarfstyranny.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Skeleton dwarf king, on the shared dwarf part tree of ModelDwarf.
 */
public class ModelSkeletonKingDwarf<T extends Entity> extends ModelDwarf<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_skeleton_king_dwarf"), "main");

	public ModelSkeletonKingDwarf(ModelPart root) {
		super(root);
	}
}
