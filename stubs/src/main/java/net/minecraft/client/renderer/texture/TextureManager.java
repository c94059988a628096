// Stand-in for the game's class: only what this mod calls. It keeps the registered textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
	private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

	public void register(ResourceLocation location, AbstractTexture texture) {
		AbstractTexture previous = byPath.put(location, texture);
		if (previous != null && previous != texture) previous.close();
	}

	/** An unknown location gets a plain texture for it, as the game loads one from the resources. */
	public AbstractTexture getTexture(ResourceLocation location) {
		return byPath.computeIfAbsent(location, SimpleTexture::new);
	}

	public void release(ResourceLocation location) {
		AbstractTexture texture = byPath.remove(location);
		if (texture != null) texture.close();
	}
}
