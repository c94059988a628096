// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Material {
	private final ResourceLocation atlasLocation;
	private final ResourceLocation texture;

	public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
		this.atlasLocation = atlasLocation;
		this.texture = texture;
	}

	public TextureAtlasSprite sprite() {
		return Minecraft.getInstance().getTextureAtlas(atlasLocation).apply(texture);
	}
}
