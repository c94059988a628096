// Stand-in for the game's interface (with NeoForge's additions): only what this mod calls.
package net.minecraft.client.resources.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
	List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

	boolean isGui3d();

	TextureAtlasSprite getParticleIcon();

	default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
		return getQuads(state, side, random);
	}

	/**
	 * Always solid here; NeoForge's default asks ItemBlockRenderTypes for the block's layers.
	 */
	default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
		return ChunkRenderTypeSet.of(RenderType.solid());
	}

	default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
		return modelData;
	}

	default TextureAtlasSprite getParticleIcon(ModelData data) {
		return getParticleIcon();
	}

	/**
	 * Leaves the pose unchanged here; NeoForge's default applies the model's display transform.
	 */
	default BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
		return this;
	}
}
