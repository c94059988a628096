// Stand-in for the game's class: only what this mod calls. The stand-in registers no renderer for the game's own
// entities, so this one is never built; the mod only tests for it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ArmadilloModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.armadillo.Armadillo;

public class ArmadilloRenderer extends MobRenderer<Armadillo, ArmadilloModel> {
	private static final ResourceLocation ARMADILLO_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/armadillo.png");

	public ArmadilloRenderer(EntityRendererProvider.Context context) {
		super(context, new ArmadilloModel(context.bakeLayer(ModelLayers.ARMADILLO)), 0.4F);
	}

	@Override
	public ResourceLocation getTextureLocation(Armadillo entity) {
		return ARMADILLO_LOCATION;
	}
}
