// Stand-in for NeoForge's class: only what this mod calls.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
	private final List<RenderType> types;

	private ChunkRenderTypeSet(List<RenderType> types) {
		this.types = types;
	}

	public static ChunkRenderTypeSet of(RenderType... types) {
		// This set keeps order and duplicates, unlike NeoForge's set of chunk layers.
		return new ChunkRenderTypeSet(List.of(types));
	}

	@Override
	public Iterator<RenderType> iterator() {
		return types.iterator();
	}
}
