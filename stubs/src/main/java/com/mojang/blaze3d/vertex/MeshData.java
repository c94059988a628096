// Stand-in for the game's class: only what this mod calls; it holds no vertex data, only their count.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
	private final int vertexCount;

	public MeshData(int vertexCount) {
		this.vertexCount = vertexCount;
	}

	public int vertexCount() {
		return vertexCount;
	}

	/**
	 * Frees nothing, unlike the game's mesh, which releases its vertex buffers.
	 */
	@Override
	public void close() {
	}
}
