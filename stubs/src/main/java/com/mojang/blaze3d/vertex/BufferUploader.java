// Stand-in for the game's class: only what this mod calls; drawing does nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
	public static void drawWithShader(MeshData mesh) {
		mesh.close();
	}
}
