// Stand-in for the game's class: only what this mod calls. It bakes the registered layer definitions.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
	private final Map<ModelLayerLocation, LayerDefinition> roots;

	/** The host builds it from the layers collected by EntityRenderersEvent.RegisterLayerDefinitions. */
	public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
		this.roots = Map.copyOf(roots);
	}

	public ModelPart bakeLayer(ModelLayerLocation location) {
		LayerDefinition definition = roots.get(location);
		if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
		return definition.bakeRoot();
	}
}
