// Stand-in for the game's class: it holds the built block entity renderers.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
	private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

	/** Builds every registered provider's renderer, baking their model layers. */
	public void createRenderers(BlockEntityRendererProvider.Context context) {
		renderers = BlockEntityRenderers.createEntityRenderers(context);
	}

	/** Host hook: the built renderers, to list them. */
	public Map<BlockEntityType<?>, BlockEntityRenderer<?>> getRenderers() {
		return renderers;
	}

	@SuppressWarnings("unchecked")
	public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
		return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
	}
}
