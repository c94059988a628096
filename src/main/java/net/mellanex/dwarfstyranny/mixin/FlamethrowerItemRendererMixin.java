/*
 * Replaces item rendering for the nail gun, grapple gun, lightning thrower and, conditionally, the
 * flamethrower in every display context except GUI, so inventory icons keep the vanilla path. Nail
 * and grapple guns go to NailGunClient and the lightning thrower to LightningThrowerClient, and
 * vanilla rendering is then cancelled. The flamethrower is cancelled only when
 * FlamethrowerClient.renderHeatedItem reports that it drew the item; otherwise vanilla draws the
 * model and renderGas adds the tank right after.
 */
package net.mellanex.dwarfstyranny.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.client.FlamethrowerClient;
import net.mellanex.dwarfstyranny.client.LightningThrowerClient;
import net.mellanex.dwarfstyranny.client.NailGunClient;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemRenderer.class)
public abstract class FlamethrowerItemRendererMixin {
	@Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false)
	private void renderHeatedItem(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay, BakedModel model, CallbackInfo info) {
		if (displayContext == ItemDisplayContext.GUI)
			return;
		if (stack.is(DwarfsTyrannyModItems.NAIL_GUN.get()) || stack.is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())) {
			NailGunClient.renderItem(stack, displayContext, leftHand, poseStack, bufferSource, light, overlay, model);
			info.cancel();
			return;
		}
		if (stack.is(DwarfsTyrannyModItems.LIGHTNINGTHROWER.get())) {
			LightningThrowerClient.renderItem(stack, displayContext, leftHand, poseStack, bufferSource, light, overlay, model);
			info.cancel();
			return;
		}
		// A false return from renderHeatedItem leaves the vanilla body running, which is the only
		// way a flamethrower reaches the renderGas injection below.
		if (!stack.is(DwarfsTyrannyModItems.FLAMETHROWER.get()) || !FlamethrowerClient.renderHeatedItem(stack, displayContext, leftHand, model, poseStack, bufferSource, light, overlay))
			return;
		info.cancel();
	}

	/**
	 * Injected just after the model's quads are drawn, so the tank is added with the same pose
	 * stack on top of the vanilla model; it never runs when render was cancelled at HEAD.
	 */
	@Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;renderModelLists(Lnet/minecraft/client/resources/model/BakedModel;Lnet/minecraft/world/item/ItemStack;IILcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;)V", shift = At.Shift.AFTER), remap = false)
	private void renderGas(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay, BakedModel model, CallbackInfo info) {
		if (displayContext != ItemDisplayContext.GUI && stack.is(DwarfsTyrannyModItems.FLAMETHROWER.get()))
			FlamethrowerClient.renderTank(stack, displayContext, poseStack, bufferSource, light);
	}
}
