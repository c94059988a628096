/*
 * Draws a resonant geode's cracks and revealed reward. While the geode is closed, each entry in
 * cracks becomes a textured quad on its face, tinted toward rarityColor by index. The crack
 * matching the latest strike is drawn full-bright with flickering rays. Once isOpen is true,
 * cracks stop; the reward stack floats in the block, and for 8 ticks after lastStrike rays burst
 * toward all six face directions. Rays use the additive EngravingLightRenderType.LIGHT buffer.
 */
package net.mellanex.dwarfstyranny.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.block.entity.ResonantGeodeBlockEntity;

public class ResonantGeodeRenderer implements BlockEntityRenderer<ResonantGeodeBlockEntity> {
    private static final ResourceLocation ACTIVE = ResourceLocation.parse("dwarfs_tyranny:textures/block/geode_crack_active.png");
    private static final ResourceLocation SPENT = ResourceLocation.parse("dwarfs_tyranny:textures/block/geode_crack_spent.png");

    @Override
    public void render(ResonantGeodeBlockEntity geode, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (geode.getLevel() == null) return;
        // Game time wrapped to 0–24000 plus the partial tick; it drives the ray flicker.
        double tick = geode.getLevel().getGameTime() % 24_000L + partialTick;
        for (int index = 0; index < geode.cracks.size() && !geode.isOpen(); index++) {
            ResonantGeodeBlockEntity.Crack crack = geode.cracks.get(index);
            // Only the crack at index strikes − 1 glows, so when strikes is 0 every crack is drawn
            // as spent.
            boolean active = !geode.isOpen() && index == geode.strikes - 1;
            Vec3 centre = crack.center();
            Vec3 normal = Vec3.atLowerCornerOf(crack.face().getNormal());
            Vec3 right = crack.horizontal();
            Vec3 up = crack.vertical();
            // Nudges the decal 0.0015 outward along the face normal so it sits just above the
            // block surface.
            centre = centre.add(normal.scale(0.0015D));
            // The active crack is emissive and translucent; spent cracks use cutout with world
            // light.
            VertexConsumer vertices = buffers.getBuffer(active ? RenderType.entityTranslucentEmissive(ACTIVE) : RenderType.entityCutoutNoCull(SPENT));
            double w = ResonantGeodeBlockEntity.CRACK_WIDTH / 2.0D, h = ResonantGeodeBlockEntity.CRACK_HEIGHT / 2.0D;
            int fullLight = active ? LightTexture.FULL_BRIGHT : light;
            int color = geode.rarityColor();
            // The first crack stays white, the second moves a quarter of the way toward the rarity
            // colour, and later ones take it fully. A red channel of 64 at 0.25 gives round(255 −
            // 191·0.25) = 207.
            float gemLevel = index == 0 ? 0F : index == 1 ? 0.25F : 1F;
            int red = Math.round(255F + (((color >> 16) & 255) - 255F) * gemLevel);
            int green = Math.round(255F + (((color >> 8) & 255) - 255F) * gemLevel);
            int blue = Math.round(255F + ((color & 255) - 255F) * gemLevel);
            // Corners go bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom
            // edge.
            corner(vertices, pose, centre.subtract(right.scale(w)).subtract(up.scale(h)), normal, 0F, 1F, fullLight, red, green, blue);
            corner(vertices, pose, centre.add(right.scale(w)).subtract(up.scale(h)), normal, 1F, 1F, fullLight, red, green, blue);
            corner(vertices, pose, centre.add(right.scale(w)).add(up.scale(h)), normal, 1F, 0F, fullLight, red, green, blue);
            corner(vertices, pose, centre.subtract(right.scale(w)).add(up.scale(h)), normal, 0F, 0F, fullLight, red, green, blue);
            if (active)
                renderRays(pose, buffers, centre, normal, right, up, tick, index, red, green, blue, 1F);
        }

        ItemStack visibleGem = geode.reward;
        boolean revealed = geode.isOpen() && !visibleGem.isEmpty();
        if (revealed) {
            pose.pushPose();
            pose.translate(0.5D, 0.22D, 0.5D);
            pose.mulPose(Axis.YP.rotationDegrees(90F));
            float scale = 1.08F;
            pose.scale(scale, scale, scale);
            Minecraft.getInstance().getItemRenderer().renderStatic(visibleGem, ItemDisplayContext.GROUND, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, pose, buffers, geode.getLevel(), 0);
            pose.popPose();
            // Ticks since the last strike; ray power falls linearly from 1 to 0 across 8 ticks.
            long serverTick = geode.getLevel().getGameTime() - geode.lastStrike;
            double age = serverTick + partialTick;
            if (age >= 0D && age < 8D) {
                int color = geode.rarityColor();
                for (Direction face : Direction.values()) {
                    Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
                    // right is chosen so it is never parallel to the face normal, and up = normal
                    // × right is perpendicular to both.
                    Vec3 right = face.getAxis() == Direction.Axis.X ? new Vec3(0D, 0D, 1D) : new Vec3(1D, 0D, 0D);
                    Vec3 up = normal.cross(right);
                    // The face ordinal seeds each direction's ray phase.
                    renderRays(pose, buffers, new Vec3(0.5D, 0.32D, 0.5D), normal, right, up, tick, face.ordinal(), (color >> 16) & 255, (color >> 8) & 255, color & 255, (float) (1D - age / 8D));
                }
            }
        }
    }

    private static void renderRays(PoseStack pose, MultiBufferSource buffers, Vec3 centre, Vec3 normal,
            Vec3 right, Vec3 up, double tick, int seed, int r, int g, int b, float power) {
        VertexConsumer vertices = buffers.getBuffer(EngravingLightRenderType.LIGHT);
        for (int ray = 0; ray < 5; ray++) {
            // The per-ray angle step spreads five directions within the face plane, and seed
            // shifts the pattern per crack or face.
            double ordinal = ray * 2.39996D + seed * 1.7D;
            // wave cycles 0–1 about every 70 ticks and sets length, width and base alpha.
            double wave = 0.5D + 0.5D * Math.sin(tick * 0.09D + ordinal);
            double length = 0.16D + 0.12D * wave + (ray % 2) * 0.045D;
            // Bases are spaced 0.027 apart along up, from −0.054 to +0.054.
            Vec3 base = centre.add(normal.scale(0.003D)).add(up.scale((ray - 2) * 0.027D));
            Vec3 direction = right.scale(Math.cos(ordinal)).add(up.scale(Math.sin(ordinal)));
            Vec3 tip = base.add(normal.scale(length)).add(direction.scale(0.045D));
            Vec3 side = normal.cross(direction).scale(0.025D + 0.018D * wave);
            rayVertex(vertices, pose, base, r, g, b, (int) ((105D + 35D * wave) * power));
            rayVertex(vertices, pose, tip.subtract(side), r, g, b, 0);
            rayVertex(vertices, pose, tip.add(side), r, g, b, 0);
            // The repeated fourth vertex collapses the quad into a triangle that fades from an
            // opaque base to a transparent tip edge.
            rayVertex(vertices, pose, tip.add(side), r, g, b, 0);
        }
    }

    private static void rayVertex(VertexConsumer vertices, PoseStack pose, Vec3 point, int r, int g, int b, int alpha) {
        vertices.addVertex(pose.last().pose(), (float) point.x, (float) point.y, (float) point.z).setColor(r, g, b, alpha);
    }

    private static void corner(VertexConsumer vertices, PoseStack pose, Vec3 point, Vec3 normal, float u, float v, int fullLight, int r, int g, int b) {
        // The entity formats need colour, UV, overlay, light and normal on every vertex.
        vertices.addVertex(pose.last().pose(), (float) point.x, (float) point.y, (float) point.z)
                .setColor(r, g, b, 255).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(fullLight).setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }

    @Override
    public int getViewDistance() {
        return 32;
    }
}
