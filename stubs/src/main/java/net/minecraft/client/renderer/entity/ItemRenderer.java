// Stand-in for the game's class: only what this mod calls. It finds the item's model and applies its transform; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
	private final ModelManager modelManager;

	public ItemRenderer(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	/** The item's inventory model; the models' overrides (ItemProperties) are not applied. */
	public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
		return modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
	}

	public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
		MultiBufferSource buffers, int light, int overlay, BakedModel model) {
		if (stack.isEmpty()) return;
		poseStack.pushPose();
		model.applyTransform(displayContext, poseStack, leftHand);
		poseStack.popPose();
	}

	public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int light, int overlay, PoseStack poseStack,
		MultiBufferSource buffers, Level level, int seed) {
		renderStatic(null, stack, displayContext, false, poseStack, buffers, level, light, overlay, seed);
	}

	public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
		MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
		if (stack.isEmpty()) return;
		render(stack, displayContext, leftHand, poseStack, buffers, light, overlay, getModel(stack, level, entity, seed));
	}

	/** The glint layer is not drawn, so the item's own buffer is the one to draw into. */
	public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType renderType, boolean noEntity, boolean withGlint) {
		return buffers.getBuffer(renderType);
	}

	/**
	 * Empty here, so no quads reach the consumer; the game draws each of the model's quads into
	 * it.
	 */
	public void renderModelLists(BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack, VertexConsumer consumer) {
	}
}
