/*
 * Draws the liquid surface of an infusion cauldron as one flat, upward-facing quad of the
 * still-water sprite. The block's STAGE property picks the height and the tint. Stage 0, and any
 * value outside 1 to 5, draws nothing. Ready stages are lit at full brightness instead of the
 * world light.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.mellanex.dwarfstyranny.block.InfusionCauldronBlock;
import net.mellanex.dwarfstyranny.block.entity.InfusionCauldronBlockEntity;

public class InfusionCauldronRenderer implements BlockEntityRenderer<InfusionCauldronBlockEntity> {
	private static final Material WATER_MATERIAL = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.parse("minecraft:block/water_still"));
	private static final int WATER_COLOR = 0x3F76E4;
	private static final int READY_COLOR = 0x47FFA3;
	/**
	 * The quad is inset two pixels from each block edge, spanning 0.125 to 0.875, so it sits
	 * inside the cauldron walls.
	 */
	private static final float MIN = 2f / 16f;
	private static final float MAX = 14f / 16f;

	@Override
	public void render(InfusionCauldronBlockEntity cauldron, float partialTickTime, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		int stage = cauldron.getBlockState().getValue(InfusionCauldronBlock.STAGE);
		if (stage == 0) return;
		float level;
		int color;
		// Stages 1 to 3 fill to 14 pixels with water, infusion and ready tints in turn. Stages 4
		// and 5 keep the ready tint but drop the surface to 10 and then 6 pixels.
		switch (stage) {
			case 1 -> {
				level = MAX;
				color = WATER_COLOR;
			}
			case 2 -> {
				level = MAX;
				color = cauldron.getInfusionColor();
			}
			case 3 -> {
				level = MAX;
				color = READY_COLOR;
			}
			case 4 -> {
				level = 10f / 16f;
				color = READY_COLOR;
			}
			case 5 -> {
				level = 6f / 16f;
				color = READY_COLOR;
			}
			default -> {
				return;
			}
		}
		// Full brightness makes the ready liquid glow the same in darkness; other stages take the
		// packed light passed in.
		int light = InfusionCauldronBlock.isReadyStage(stage) ? LightTexture.FULL_BRIGHT : packedLight;
		// Unpacks 0xRRGGBB into channels; READY_COLOR 0x47FFA3 gives red 71, green 255, blue 163.
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		TextureAtlasSprite sprite = WATER_MATERIAL.sprite();
		VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityNoOutline(InventoryMenu.BLOCK_ATLAS));
		PoseStack.Pose pose = poseStack.last();
		// The four corners go around the square at one height, and each gets the matching corner
		// of the sprite's UV range, so the water texture covers the surface once.
		addVertex(consumer, pose, MIN, level, MIN, sprite.getU0(), sprite.getV0(), red, green, blue, light);
		addVertex(consumer, pose, MIN, level, MAX, sprite.getU0(), sprite.getV1(), red, green, blue, light);
		addVertex(consumer, pose, MAX, level, MAX, sprite.getU1(), sprite.getV1(), red, green, blue, light);
		addVertex(consumer, pose, MAX, level, MIN, sprite.getU1(), sprite.getV0(), red, green, blue, light);
	}

	private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int red, int green, int blue, int light) {
		// Alpha 230 of 255 leaves the surface slightly see-through. The normal points straight up
		// to match the horizontal quad.
		consumer.addVertex(pose, x, y, z).setColor(red, green, blue, 230).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0f, 1f, 0f);
	}
}
