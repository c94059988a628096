// Stand-in for the game's class: only what this mod calls; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
	/** The packed sky and block light at a position; a block's own light emission counts as block light. */
	public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
		// Unlike the game, emissive-rendering states are not made full bright.
		int sky = level.getBrightness(LightLayer.SKY, pos);
		int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
		return LightTexture.pack(block, sky);
	}

	public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
	}
}
