/*
 * Draws the rune item held by an ancient chest floating and spinning above the chest, but only
 * while the crosshair targets that chest and no screen is open. It runs each frame at the
 * after-block-entities render stage and reads the rune stack from the targeted block entity. It
 * then renders the rune as a fixed item with a small sine bob and a steady spin.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.mellanex.dwarfstyranny.block.entity.AncientChestBlockEntity;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class AncientChestRuneHoverRenderer {
	private AncientChestRuneHoverRenderer() {
	}

	@SubscribeEvent
	public static void renderRune(RenderLevelStageEvent event) {
		// The level render event fires for several stages; drawing in just one keeps the rune from
		// being rendered more than once per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
			return;
		}
		var minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null || minecraft.screen != null
				|| minecraft.hitResult == null || minecraft.hitResult.getType() != HitResult.Type.BLOCK
				|| !(minecraft.hitResult instanceof BlockHitResult hit)) {
			return;
		}
		var pos = hit.getBlockPos();
		var blockEntity = minecraft.level.getBlockEntity(pos);
		if (!(blockEntity instanceof AncientChestBlockEntity chest)) {
			return;
		}
		var rune = chest.getRuneStack();
		if (rune.isEmpty()) {
			return;
		}
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		// Game time plus the partial tick gives a clock that moves smoothly between ticks; for
		// example, at time 100 the spin is 300 degrees, and the bob always stays within 0.06
		// blocks of its rest height.
		float time = minecraft.level.getGameTime() + partialTick;
		float bob = Mth.sin(time * 0.12F) * 0.06F;
		float rotation = (time * 3.0F) % 360.0F;
		var cameraPos = event.getCamera().getPosition();
		var pose = event.getPoseStack();
		pose.pushPose();
		// The pose works relative to the camera, so the camera position is subtracted from the
		// block-centred point; 1.55 lifts the item above the chest.
		pose.translate(pos.getX() + 0.5 - cameraPos.x, pos.getY() + 1.55 + bob - cameraPos.y, pos.getZ() + 0.5 - cameraPos.z);
		pose.mulPose(Axis.YP.rotationDegrees(rotation));
		pose.mulPose(Axis.XP.rotationDegrees(0.0F));
		pose.scale(0.45F, 0.45F, 0.45F);
		var buffer = minecraft.renderBuffers().bufferSource();
		// Light is sampled at the block above the chest, where the item floats.
		int light = LevelRenderer.getLightColor(minecraft.level, pos.above());
		minecraft.getItemRenderer().renderStatic(rune, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose, buffer,
				minecraft.level, pos.hashCode());
		// Flushes the buffered item geometry now instead of leaving it for a later batch.
		buffer.endBatch();
		pose.popPose();
	}
}
