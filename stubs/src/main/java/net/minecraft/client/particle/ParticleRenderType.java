// Stand-in for the game's interface: only what this mod calls; drawing does nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
	/**
	 * Unlike the game, binds no particle atlas and sets no blending.
	 */
	ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = (tesselator, textures) -> tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);

	BufferBuilder begin(Tesselator tesselator, TextureManager textures);
}
