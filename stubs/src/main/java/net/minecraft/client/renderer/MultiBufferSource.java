// Stand-in for the game's class: only what this mod calls; buffers take vertices and draw nothing.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType renderType);

	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return building.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
		}

		public void endBatch() {
			building.clear();
		}

		public void endBatch(RenderType renderType) {
			building.remove(renderType);
		}
	}
}
