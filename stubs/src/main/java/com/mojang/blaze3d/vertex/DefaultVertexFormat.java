// Stand-in for the game's class: only what this mod calls; drawing does nothing.
package com.mojang.blaze3d.vertex;

/**
 * Each format here holds only its name, not the game's list of vertex elements.
 */
public class DefaultVertexFormat {
	public static final VertexFormat BLOCK = new VertexFormat("BLOCK");
	public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");
	public static final VertexFormat PARTICLE = new VertexFormat("PARTICLE");
	public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR");
	public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("POSITION_COLOR_NORMAL");
	public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("POSITION_COLOR_TEX_LIGHTMAP");
}
