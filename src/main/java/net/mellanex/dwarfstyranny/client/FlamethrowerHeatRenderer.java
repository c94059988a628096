/*
 * Builds cached textures for a flamethrower that blend a cold and a hot texture by a heat value,
 * and redraws a baked model's quads with such a texture. material rounds heat to one of 129 steps
 * (0..128), loads both source images once, blends them pixel by pixel, and registers one dynamic
 * texture per step, so each step is built only once. A load failure sets a latch that makes
 * material return null until reset releases the textures, closes the images and clears the latch.
 * render re-emits every quad of the model and remaps its atlas UVs so they fit the standalone
 * blended texture.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.slf4j.LoggerFactory;

final class FlamethrowerHeatRenderer {
    private static final int STEPS = 128;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Maps each heat step to the id of its registered blended texture.
     */
    private static final Map<Integer, ResourceLocation> TEXTURES = new HashMap<>();
    /**
     * Source images stay open between calls so later steps can be blended without reading them
     * again; only reset closes them.
     */
    private static NativeImage cold, hot;
    /**
     * Once set, material returns null on every call, with no retry, until reset clears it.
     */
    private static boolean failed;

    /**
     * Releases every registered step texture and closes both source images, so the next material
     * call reads and blends from the current resources again.
     */
    static void reset() {
        TEXTURES.values().forEach(id -> Minecraft.getInstance().getTextureManager().release(id));
        TEXTURES.clear();
        if (cold != null) cold.close();
        if (hot != null) hot.close();
        cold = hot = null;
        failed = false;
    }

    /**
     * The try-with-resources closes the stream even when decoding fails; the IOException reaches
     * material's catch.
     */
    private static NativeImage read(String name) throws IOException {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/item/" + name + ".png");
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(id)) {
            return NativeImage.read(stream);
        }
    }

    static RenderType material(float heat) {
        if (heat <= 0.0F || failed) return null;
        // Heat 0.5 gives round(64.0) = step 64; heat 1.3 gives 166, clamped to 128; a small
        // positive heat such as 0.001 rounds to step 0, which is pure cold.
        int step = Math.clamp(Math.round(heat * STEPS), 0, STEPS);
        ResourceLocation id = TEXTURES.get(step);
        if (id == null) {
            try {
                if (cold == null) cold = read("flamethrower");
                if (hot == null) hot = read("flamethrower_red");
                // Pixels are paired by coordinate, so a size mismatch is treated like a load
                // failure.
                if (cold.getWidth() != hot.getWidth() || cold.getHeight() != hot.getHeight()) {
                    throw new IOException("Flamethrower texture dimensions differ");
                }
                NativeImage blended = new NativeImage(cold.getWidth(), cold.getHeight(), false);
                for (int y = 0; y < cold.getHeight(); y++) {
                    for (int x = 0; x < cold.getWidth(); x++) {
                        int coldPixel = cold.getPixelRGBA(x, y), hotPixel = hot.getPixelRGBA(x, y);
                        // Keep the cold alpha and blend the three colour channels with rounding
                        int pixel = coldPixel & 0xFF000000;
                        for (int shift = 0; shift < 24; shift += 8) {
                            // A weighted average with STEPS/2 added so the division rounds to
                            // nearest, e.g. cold 200, hot 40, step 64: (200*64 + 40*64 + 64) / 128
                            // = 120; shifts 0, 8 and 16 cover the three low bytes.
                            int channel = (((coldPixel >>> shift) & 0xFF) * (STEPS - step)
                                    + ((hotPixel >>> shift) & 0xFF) * step + STEPS / 2) / STEPS;
                            pixel |= channel << shift;
                        }
                        blended.setPixelRGBA(x, y, pixel);
                    }
                }
                id = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dynamic/flamethrower_heat_" + step);
                // The blended image goes to the dynamic texture, and the id is cached so later
                // calls with this step skip the blend.
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(blended));
                TEXTURES.put(step, id);
            } catch (IOException exception) {
                failed = true;
                LoggerFactory.getLogger(FlamethrowerHeatRenderer.class)
                        .warn("Could not load flamethrower heat textures", exception);
                return null;
            }
        }
        return RenderType.entityCutout(id);
    }

    static void render(BakedModel model, PoseStack pose, MultiBufferSource buffers,
                       RenderType material, int light, int overlay) {
        VertexConsumer out = buffers.getBuffer(material);
        RandomSource random = RandomSource.create(42L);
        // Faces 0..5 are the culled directions, 6 collects the unculled quads
        for (int face = 0; face <= 6; face++) {
            random.setSeed(42L);
            // Index 6 passes a null side; the seed is reset before each call so every side sees
            // the same random sequence.
            for (BakedQuad quad : model.getQuads(null, face == 6 ? null : DIRECTIONS[face], random)) {
                TextureAtlasSprite sprite = quad.getSprite();
                int[] data = quad.getVertices();
                // Ints per vertex; a quad holds four vertices, and offsets 0-2 are position, 4-5
                // atlas UV and 7 the packed normal.
                int stride = data.length / 4;
                Direction normal = quad.getDirection();
                for (int vertex = 0; vertex < 4; vertex++) {
                    int i = vertex * stride;
                    int packedNormal = data[i + 7];
                    // A packed normal of zero falls back to the quad's face direction; otherwise
                    // each signed byte is scaled to about -1..1.
                    float nx = packedNormal == 0 ? normal.getStepX() : (byte) packedNormal / 127.0F;
                    float ny = packedNormal == 0 ? normal.getStepY() : (byte) (packedNormal >> 8) / 127.0F;
                    float nz = packedNormal == 0 ? normal.getStepZ() : (byte) (packedNormal >> 16) / 127.0F;
                    // Maps atlas coordinates into 0..1 within the sprite, e.g. u0 0.25, u1 0.5, u
                    // 0.3125 gives 0.25.
                    float u = (Float.intBitsToFloat(data[i + 4]) - sprite.getU0()) / (sprite.getU1() - sprite.getU0());
                    float v = (Float.intBitsToFloat(data[i + 5]) - sprite.getV0()) / (sprite.getV1() - sprite.getV0());
                    out.addVertex(pose.last(), Float.intBitsToFloat(data[i]),
                            Float.intBitsToFloat(data[i + 1]), Float.intBitsToFloat(data[i + 2])).setColor(-1)
                            .setUv(u, v).setOverlay(overlay).setLight(light).setNormal(pose.last(), nx, ny, nz);
                }
            }
        }
    }
}
