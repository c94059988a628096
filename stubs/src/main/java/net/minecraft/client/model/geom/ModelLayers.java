// Stand-in for the game's class: the game's model layer names that this stand-in uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
	public static final ModelLayerLocation ARMADILLO = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("armadillo"), "main");
}
