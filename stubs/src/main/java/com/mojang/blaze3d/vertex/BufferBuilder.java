// Stand-in for the game's class: only what this mod calls; it counts vertices and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
	private int vertices;

	/**
	 * Mode and format are ignored here, whereas the game's builder lays out each vertex by them.
	 */
	public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
	}

	public VertexConsumer addVertex(float x, float y, float z) {
		vertices++;
		return this;
	}

	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		return this;
	}

	public VertexConsumer setUv(float u, float v) {
		return this;
	}

	public VertexConsumer setUv1(int u, int v) {
		return this;
	}

	public VertexConsumer setUv2(int u, int v) {
		return this;
	}

	public VertexConsumer setNormal(float x, float y, float z) {
		return this;
	}

	/** Null when nothing was added, as the game does. */
	public MeshData build() {
		return vertices == 0 ? null : new MeshData(vertices);
	}
}
