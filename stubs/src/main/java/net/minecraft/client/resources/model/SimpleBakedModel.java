// Stand-in for the game's class: a baked model with its flags, particle sprite and display transforms; it holds no quads.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public class SimpleBakedModel implements BakedModel {
	private final boolean isGui3d;
	private final TextureAtlasSprite particleIcon;
	private final Map<ItemDisplayContext, ItemTransform> transforms;
	private final ChunkRenderTypeSet renderTypes;

	public SimpleBakedModel(boolean isGui3d, TextureAtlasSprite particleIcon, Map<ItemDisplayContext, ItemTransform> transforms, RenderType renderType) {
		this.isGui3d = isGui3d;
		this.particleIcon = particleIcon;
		this.transforms = transforms;
		this.renderTypes = ChunkRenderTypeSet.of(renderType);
	}

	@Override
	public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
		return renderTypes;
	}

	/**
	 * Always empty in this stub, unlike the game's baked model, which returns its baked quads for
	 * the given side, or its unculled quads when side is null.
	 */
	@Override
	public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
		return List.of();
	}

	@Override
	public boolean isGui3d() {
		return isGui3d;
	}

	@Override
	public TextureAtlasSprite getParticleIcon() {
		return particleIcon;
	}

	@Override
	public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
		transforms.getOrDefault(context, ItemTransform.NO_TRANSFORM).apply(leftHand, poseStack);
		return this;
	}
}
