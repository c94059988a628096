/*
 * Draws the gas inside the flamethrower's tank as a translucent purple prism. The cross-section
 * polygon for a fill level is extruded along z between 0.325 and 0.8, with fan-shaped caps on both
 * ends, and its texture scrolls vertically over time. The class extends RenderType only to reach
 * the protected create method and state shards used to build the single lazily created mist type.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.gas.FlamethrowerTankGeometry;

final class FlamethrowerTankRenderer extends RenderType {
    private static final float GAS_OPACITY = 0.65F;
    /**
     * Block light is raised to at least this level so the gas stays visible in dark places.
     */
    private static final int GAS_MIN_LIGHT = 12;
    private static RenderType mist;

    private FlamethrowerTankRenderer() { super("flamethrower_tank", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }

    /**
     * Built on first use with the gas texture; back faces are culled, and only colour is written,
     * not depth, so the translucent layers do not hide what lies behind them.
     */
    private static RenderType mist() {
        if (mist == null) mist = create("flamethrower_tank", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 256, false, true, CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new TextureStateShard(GasClientEffects.gasTexture(), false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(CULL)
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
        return mist;
    }

    static void render(PoseStack pose, MultiBufferSource buffers, float fill, int light, float time) {
        List<Vec3> polygon = FlamethrowerTankGeometry.section(fill);
        // An empty section draws nothing and flushes no batches.
        if (polygon.isEmpty()) return;
        // Flushes everything already buffered so the gas is drawn after it and blends over it; the
        // final endBatch then draws the gas at once.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch();
        VertexConsumer out = buffers.getBuffer(mist());
        // Block light 3 with sky 15 becomes block 12 with sky 15; sky light is kept.
        light = LightTexture.pack(Math.max(GAS_MIN_LIGHT, LightTexture.block(light)), LightTexture.sky(light));
        Vec3 center = Vec3.ZERO;
        for (Vec3 point : polygon) center = center.add(point);
        // The vertex average, e.g. square corners (0,0), (1,0), (1,1), (0,1) give (0.5, 0.5),
        // serves as the hub of the cap fans.
        center = center.scale(1.0 / polygon.size());
        final double front = 0.325, back = 0.8;
        // Extrude the cross-section between front and back, capping both ends with fan triangles
        for (int i = 0; i < polygon.size(); i++) {
            Vec3 a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
            // The edge rotated a quarter turn in the xy plane: a=(0,0), b=(1,0) gives (0,-1),
            // pointing outward when the polygon winds counter-clockwise.
            Vec3 normal = new Vec3(b.y - a.y, a.x - b.x, 0.0).normalize();
            quad(out, pose.last(), a.add(0, 0, front), b.add(0, 0, front),
                    b.add(0, 0, back), a.add(0, 0, back), normal, light, time);
            // Repeating the last vertex turns the quad into a triangle, since the render type only
            // takes quads.
            quad(out, pose.last(), center.add(0, 0, front), b.add(0, 0, front),
                    a.add(0, 0, front), a.add(0, 0, front), new Vec3(0, 0, -1), light, time);
            quad(out, pose.last(), center.add(0, 0, back), a.add(0, 0, back),
                    b.add(0, 0, back), b.add(0, 0, back), new Vec3(0, 0, 1), light, time);
        }
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch(mist());
    }

    private static void quad(VertexConsumer out, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             Vec3 normal, int light, float time) {
        for (Vec3 point : new Vec3[]{a, b, c, d}) {
            // Side faces use x+z for u so the texture runs around the prism, caps use x; v scrolls
            // by 0.002 per unit of time.
            float u = (float) (normal.z == 0.0 ? point.x + point.z : point.x), v = (float) point.y - time * 0.002F;
            out.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                    .setColor(0.82F, 0.50F, 1.0F, GAS_OPACITY).setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        }
    }
}
