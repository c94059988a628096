/*
 * A render layer that draws the parent model a second time, posed as the parent left it, with a
 * texture chosen per entity by a function supplied at construction.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Redraws the parent model with the dwarf's own variant texture over the bare base texture, the
 * way the game dresses villagers in their profession. All dwarf textures share one UV layout, so
 * the overlay lines up with the posed model.
 */
public class DwarfVariantTextureLayer<E extends LivingEntity, M extends EntityModel<E>> extends RenderLayer<E, M> {
	/**
	 * Called on every frame, so the texture can follow the entity's current variant.
	 */
	private final Function<E, ResourceLocation> texture;

	public DwarfVariantTextureLayer(RenderLayerParent<E, M> parent, Function<E, ResourceLocation> texture) {
		super(parent);
		this.texture = texture;
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, E entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// An invisible dwarf shows no clothes either.
		if (entity.isInvisible())
			return;
		// Draws the already posed parent model with a cutout render type; a colour of -1 is all
		// channels full (0xFFFFFFFF), so the texture is not tinted.
		renderColoredCutoutModel(this.getParentModel(), this.texture.apply(entity), poseStack, buffer, packedLight, entity, -1);
	}
}
