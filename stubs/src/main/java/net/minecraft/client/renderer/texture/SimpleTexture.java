// Stand-in for the game's class: a texture known by its location; its image is not uploaded anywhere.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
	/**
	 * The location is not kept here.
	 */
	public SimpleTexture(ResourceLocation location) {
	}
}
