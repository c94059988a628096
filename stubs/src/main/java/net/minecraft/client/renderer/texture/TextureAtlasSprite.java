// Stand-in for the game's class: only what this mod calls. Without stitching, each sprite covers the whole 0..1 UV square.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
	private final ResourceLocation atlasLocation;
	private final SpriteContents contents;

	public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
		this.atlasLocation = atlasLocation;
		this.contents = contents;
	}

	public SpriteContents contents() {
		return contents;
	}

	public ResourceLocation atlasLocation() {
		return atlasLocation;
	}

	public float getU0() {
		return 0.0F;
	}

	public float getU1() {
		return 1.0F;
	}

	public float getV0() {
		return 0.0F;
	}

	public float getV1() {
		return 1.0F;
	}
}
