// Stand-in for the game's class: only what this mod calls. The stand-in builds no renderer for the game's own entities; the mod only tests for this one.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ArmadilloModel;
import net.minecraft.world.entity.animal.armadillo.Armadillo;

public abstract class ArmadilloRenderer extends MobRenderer<Armadillo, ArmadilloModel> {
	ArmadilloRenderer(EntityRendererProvider.Context context, ArmadilloModel model) {
		super(context, model, 0.0F);
	}
}
