/*
 * Hooks the first-person item-in-hand renderer for the mod's weapons. For gas weapons and the
 * grapple gun, itemUsed is cancelled, so the vanilla held-item reset it performs is skipped.
 * Around each renderItem call, FlamethrowerClient, LightningThrowerClient and NailGunClient
 * receive the rendered entity at the start and are closed in the same order at the end. Before
 * drawing begins, the flamethrower client is also handed the pose stack.
 */
package net.mellanex.dwarfstyranny.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.client.FlamethrowerClient;
import net.mellanex.dwarfstyranny.client.LightningThrowerClient;
import net.mellanex.dwarfstyranny.client.NailGunClient;
import net.mellanex.dwarfstyranny.item.GasWeaponItem;
import net.mellanex.dwarfstyranny.item.GrappleGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class FlamethrowerHandRendererMixin {
	@Inject(method = "itemUsed", at = @At("HEAD"), cancellable = true, remap = false)
	private void keepWeaponRaised(InteractionHand hand, CallbackInfo info) {
		LocalPlayer player = Minecraft.getInstance().player;
		// The hand's item is read from the client's own player; with no player, vanilla behaviour
		// runs.
		if (player != null && (player.getItemInHand(hand).getItem() instanceof GasWeaponItem || player.getItemInHand(hand).getItem() instanceof GrappleGunItem))
			info.cancel();
	}

	@Inject(method = "renderItem", at = @At("HEAD"), remap = false)
	private void beginMuzzle(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int light, CallbackInfo info) {
		FlamethrowerClient.beginItemRender(entity);
		LightningThrowerClient.begin(entity);
		NailGunClient.begin(entity);
		// Captured at HEAD, so the pose stack is still as the caller passed it, before renderItem
		// draws anything with it.
		FlamethrowerClient.captureHeldMuzzle(stack, displayContext, leftHand, poseStack);
	}

	@Inject(method = "renderItem", at = @At("RETURN"), remap = false)
	private void endMuzzle(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource, int light, CallbackInfo info) {
		// Closes the begin calls made in beginMuzzle for the same renderItem call.
		FlamethrowerClient.endItemRender();
		LightningThrowerClient.end();
		NailGunClient.end();
	}
}
