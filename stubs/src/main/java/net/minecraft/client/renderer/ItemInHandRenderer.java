// Stand-in for the game's class: only what this mod calls; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
	private final ItemRenderer itemRenderer;

	public ItemInHandRenderer(ItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
	}

	public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
		MultiBufferSource buffers, int light) {
		if (stack.isEmpty()) return;
		itemRenderer.renderStatic(entity, stack, displayContext, leftHand, poseStack, buffers, entity.level(), light,
			OverlayTexture.NO_OVERLAY, entity.getId() + displayContext.ordinal());
	}
}
