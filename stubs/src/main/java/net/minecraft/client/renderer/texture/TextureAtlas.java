// Stand-in for the game's class: only what this mod calls. Sprites are read from the atlas's textures on first use; a missing one gets a 16x16 missing sprite.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

public class TextureAtlas extends AbstractTexture {
	public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
	public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
	public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
	private final ResourceLocation location;
	private final ResourceProvider resources;
	private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

	public TextureAtlas(ResourceLocation location, ResourceProvider resources) {
		this.location = location;
		this.resources = resources;
	}

	public TextureAtlasSprite getSprite(ResourceLocation name) {
		return sprites.computeIfAbsent(name, this::load);
	}

	private TextureAtlasSprite load(ResourceLocation name) {
		ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "textures/" + name.getPath() + ".png");
		Resource resource = name.equals(MISSING) ? null : resources.getResource(file).orElse(null);
		if (resource != null) {
			try (InputStream stream = resource.open()) {
				return new TextureAtlasSprite(location, new SpriteContents(name, NativeImage.read(stream)));
			} catch (IOException exception) {
				// An unreadable texture falls back to the missing sprite, as in the game.
			}
		}
		// A new missing sprite is built for each unknown name; the game shares one missing sprite.
		return new TextureAtlasSprite(location, new SpriteContents(MISSING, missingImage()));
	}

	private static NativeImage missingImage() {
		NativeImage image = new NativeImage(16, 16, false);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				image.setPixelRGBA(x, y, (y < 8 ^ x < 8) ? 0xFFF800F8 : 0xFF000000);
			}
		}
		return image;
	}
}
