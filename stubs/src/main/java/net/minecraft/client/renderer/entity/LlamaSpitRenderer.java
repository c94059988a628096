// Stand-in for the game's class: only what this mod calls. It draws nothing, so it bakes no spit model.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.LlamaSpit;

public class LlamaSpitRenderer extends EntityRenderer<LlamaSpit> {
	public LlamaSpitRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation getTextureLocation(LlamaSpit entity) {
		return ResourceLocation.withDefaultNamespace("textures/entity/llama/spit.png");
	}
}
