/*
 * Builds and caches burn textures for each sprite by combining the sprite's alpha mask with a
 * 16×48 strip of three 16×16 fire frames loaded from the mod's resources. material returns an
 * emissive translucent render type for a sprite at a given progress. It builds the mask the first
 * time it sees a sprite, and a DynamicTexture for each quantized step. reset releases every
 * generated texture and closes the fire image. An IOException sets failed, and from then on every
 * call returns null until the next reset.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

final class FlamethrowerBurnTextures {
    /**
     * alpha holds one value per sprite pixel, and textures maps each quantized step to its
     * registered texture.
     */
    private record Mask(int width, int height, int[] alpha, Map<Integer, ResourceLocation> textures) {}
    private static final Map<ResourceLocation, Mask> MASKS = new HashMap<>();
    private static NativeImage fire;
    private static boolean failed;

    static void reset() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        MASKS.values().forEach(mask -> mask.textures.values().forEach(textures::release));
        MASKS.clear();
        if (fire != null) fire.close();
        fire = null;
        failed = false;
    }

    static RenderType material(TextureAtlasSprite sprite, float progress) {
        if (failed) return null;
        SpriteContents contents = sprite.contents();
        ResourceLocation source = contents.name();
        Mask mask = MASKS.get(source);
        if (mask == null) {
            // At most 128 sprites get a mask; after that, quads with new sprites are left without
            // an overlay.
            if (MASKS.size() >= 128) return null;
            NativeImage image = contents.getOriginalImage();
            // Animated sprites store their frames as a grid, so frame n sits at column n % columns
            // and row n / columns.
            int width = contents.width(), height = contents.height(), columns = image.getWidth() / width;
            int[] alpha = new int[width * height];
            int[] frames = image.getWidth() == width && image.getHeight() == height ? new int[]{0} : contents.getUniqueFrames().toArray();
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
                int pixelAlpha = 255;
                for (int frame : frames) {
                    int px = x + frame % columns * width, py = y + frame / columns * height;
                    // Takes the lowest alpha across all frames, so fire only appears where the
                    // pixel is opaque in every frame.
                    pixelAlpha = Math.min(pixelAlpha, image.getPixelRGBA(px, py) >>> 24);
                }
                // Alpha below 26 out of 255 counts as fully transparent.
                alpha[y * width + x] = pixelAlpha < 26 ? 0 : pixelAlpha;
            }
            mask = new Mask(width, height, alpha, new HashMap<>());
            MASKS.put(source, mask);
        }

        // Progress 0 to 3 is shifted and clamped to 0 to 2. The whole part picks the lower fire
        // frame, and the eased fraction is quantized to 32 steps per frame, giving steps 0 to 64.
        // For example, progress 1.25 gives value 0.75, eased to 0.84375, then step 27.
        float value = Math.clamp(progress - 0.5F, 0.0F, 2.0F);
        int frame = (int) value;
        float fraction = value - frame;
        fraction = fraction * fraction * (3.0F - 2.0F * fraction);
        int quantized = Math.round((frame + fraction) * 32.0F);
        ResourceLocation texture = mask.textures.get(quantized);
        if (texture == null) {
            try {
                if (fire == null) try (InputStream stream = Minecraft.getInstance().getResourceManager().open(
                        ResourceLocation.parse("dwarfs_tyranny:textures/misc/flamethrower_block_burn.png"))) {
                    fire = NativeImage.read(stream);
                    // The whole blend depends on three stacked 16×16 frames, so any other size is
                    // treated as a load failure.
                    if (fire.getWidth() != 16 || fire.getHeight() != 48) throw new IOException("Expected a 16x48 fire strip");
                }
                // Step 27 blends frame 0 into frame 1 with weight 27/32. Step 64 clamps second to
                // 2, so it shows frame 2 alone.
                int first = quantized / 32;
                int second = Math.min(2, first + 1);
                float weight = quantized % 32 / 32.0F;
                NativeImage burn = new NativeImage(mask.width, mask.height, false);
                for (int y = 0; y < mask.height; y++) for (int x = 0; x < mask.width; x++) {
                    // Sprites larger than 16 pixels tile the fire every 16 pixels; smaller ones
                    // sample it scaled down.
                    int fireX = mask.width > 16 ? x % 16 : x * 16 / mask.width;
                    int fireY = mask.height > 16 ? y % 16 : y * 16 / mask.height;
                    int a = fire.getPixelRGBA(fireX, fireY + first * 16);
                    int b = fire.getPixelRGBA(fireX, fireY + second * 16);
                    float alphaA = (a >>> 24) * (1.0F - weight);
                    float alphaB = (b >>> 24) * weight;
                    float totalAlpha = alphaA + alphaB;
                    // The output alpha is the blended fire alpha scaled by the mask. Each of the
                    // lower three bytes is weighted by its frame's alpha share, so transparent
                    // fire pixels do not darken the mix.
                    int out = Math.round(totalAlpha * mask.alpha[y * mask.width + x] / 255.0F) << 24;
                    if (totalAlpha > 0.0F) for (int shift = 0; shift < 24; shift += 8) {
                        int channel = Math.round(((a >>> shift & 255) * alphaA + (b >>> shift & 255) * alphaB) / totalAlpha);
                        out |= channel << shift;
                    }
                    burn.setPixelRGBA(x, y, out);
                }
                // The name includes the sprite's namespace, path and step, so each sprite and step
                // pair gets its own texture.
                texture = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny",
                        "dynamic/block_burn/" + source.getNamespace() + "/" + source.getPath() + "/" + quantized);
                Minecraft.getInstance().getTextureManager().register(texture, new DynamicTexture(burn));
                mask.textures.put(quantized, texture);
            } catch (IOException exception) {
                failed = true;
                LoggerFactory.getLogger(FlamethrowerBurnTextures.class).warn("Could not load block burn texture", exception);
                return null;
            }
        }
        return RenderType.entityTranslucentEmissive(texture, false);
    }
}
