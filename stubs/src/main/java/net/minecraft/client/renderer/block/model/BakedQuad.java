// Stand-in for the game's class: only what this mod calls. Models here bake no quads, so none is built by the stand-in.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public abstract class BakedQuad {
	public abstract int[] getVertices();

	public abstract Direction getDirection();

	public abstract TextureAtlasSprite getSprite();
}
