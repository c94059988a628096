// Stand-in for the game's class: only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
	private final ModelManager modelManager;
	private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

	public BlockRenderDispatcher(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	/** The block's own model (models/block/<id>); block state variants are not read. */
	public BakedModel getBlockModel(BlockState state) {
		return modelManager.getModel(new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), ""));
	}

	public ModelBlockRenderer getModelRenderer() {
		return modelRenderer;
	}
}
