/*
 * Draws the animated contents of an engraving display block: two counter-rotating textured
 * circles, a rune item from slot 4, up to four gem items from slots 0–3, and additive light
 * effects. render reads the block entity's display stacks and its progress, updated and completed
 * tick fields. It turns them into a 0–1 fusion progress and a post-completion burst, then feeds
 * both into gemPosition, renderWind, renderGlints and renderImpact. The effect geometry goes
 * through streak, quad and vertex into the EngravingLightRenderType.LIGHT buffer, inside a pose
 * turned to the block's facing.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.block.EngravingTableBlock;
import net.mellanex.dwarfstyranny.block.entity.EngravingDisplayBlockEntity;

public class EngravingDisplayRenderer implements BlockEntityRenderer<EngravingDisplayBlockEntity> {
    private static final ResourceLocation INNER_CIRCLE = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/block/engraving_circle_inner.png");
    private static final ResourceLocation OUTER_CIRCLE = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "textures/block/engraving_circle_outer.png");
    /**
     * Scales applied on top of the GROUND display transform; RUNE_SCALE also multiplies ITEM_LIFT
     * wherever effects are anchored above an item.
     */
    private static final float RUNE_SCALE = 0.765F;
    private static final float GEM_SCALE = 0.51F;
    private static final double ITEM_LIFT = 0.125;

    @Override
    public void render(EngravingDisplayBlockEntity table, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (table.getLevel() == null) return;
        long time = table.getLevel().getGameTime();
        boolean active = false;
        // Nothing is drawn, not even the circles, unless at least one display slot holds an item.
        for (ItemStack stack : table.display) active |= !stack.isEmpty();
        if (!active) return;
        // Game time wrapped to 0–24000 plus the partial tick, which keeps sine arguments small;
        // every periodic motion below runs on it.
        double globalTick = time % 24_000L + partialTick;
        // Zero when idle; otherwise extrapolates past the last synced progress by at most 4 ticks
        // since updated, so motion continues between updates. Progress 40, updated 10 ticks ago
        // and partialTick 0.5 give (40 + 4 + 0.5) / FUSION_TICKS, clamped to 0–1.
        float progress = table.progress == 0 ? 0F : Mth.clamp((table.progress + Math.min(4L, time - table.updated) + partialTick) / EngravingDisplayBlockEntity.FUSION_TICKS, 0F, 1F);
        double completion = time - table.completed + partialTick;
        // Falls linearly from 1 at completion to 0 sixteen ticks later; for example, completion 4
        // gives 0.75. Earlier or later ages give 0.
        float burst = completion >= 0D && completion < 16D ? 1F - (float) completion / 16F : 0F;
        double runeSettle = smootherStep(progress / 0.16D);
        // The rune rises 0.16 over the first 16% of progress and another 0.16 times burst, and it
        // bobs ±0.01 around 1.085.
        double runeY = 1.085D + Math.sin(globalTick * 0.045D + 6D) * 0.01D + runeSettle * 0.16D + burst * 0.16D;

        pose.pushPose();
        pose.translate(0.5D, 0D, 0.5D);
        // Turns the whole scene about the block centre to match FACING, so slot positions follow
        // the table's orientation.
        pose.mulPose(Axis.YP.rotationDegrees(-table.getBlockState().getValue(EngravingTableBlock.FACING).toYRot()));
        pose.translate(-0.5D, 0D, -0.5D);
        pose.pushPose();
        pose.translate(0.5D, 0.875D, 0.5D);
        renderCircles(pose, buffers, globalTick);
        pose.popPose();

        // Slots 0–3 are gems and slot 4 is the rune, so display must hold at least five stacks.
        for (int slot = 0; slot < 5; slot++) {
            if (table.display[slot].isEmpty()) continue;
            boolean rune = slot == 4;
            Vec3 location = rune ? new Vec3(0.5D, runeY, 0.5D) : gemPosition(slot, progress, globalTick, runeY);
            // Gems shrink to nothing over the last 0.625% of progress (0.99375 to 1).
            double fall = smootherStep((progress - 0.99375D) / 0.00625D);
            float scale = rune ? RUNE_SCALE : (float) (GEM_SCALE * (1D - fall));
            // For 16 ticks after completion, gems stay hidden until tick 5, then grow from the
            // rune centre back out to their positions by tick 16. At completion 10.5 the factor is
            // 0.5, giving half size at the halfway point.
            if (!rune && burst > 0F) {
                double shatter = smootherStep((completion - 5D) / 11D);
                scale *= (float) shatter;
                location = new Vec3(0.5D, runeY, 0.5D).lerp(location, shatter);
            }
            // Skips invisible items, which covers fully shrunk gems and the first five burst
            // ticks.
            if (scale < 0.001F) continue;
            pose.pushPose();
            pose.translate(location.x, location.y, location.z);
            // The rune turns 0.55 and gems 0.80 degrees per tick, with each slot offset by 90
            // degrees.
            double spin = globalTick * (rune ? 0.55D : 0.80D) + slot * 90D;
            pose.mulPose(Axis.YP.rotationDegrees((float) spin));
            pose.scale(scale, scale, scale);
            Minecraft.getInstance().getItemRenderer().renderStatic(table.display[slot], ItemDisplayContext.GROUND, light, OverlayTexture.NO_OVERLAY, pose, buffers, table.getLevel(), slot);
            pose.popPose();
        }

        // Trails and glints appear only after the 16% rise and before fusion finishes.
        if (progress > 0.16F && progress < 1F) {
            VertexConsumer magic = buffers.getBuffer(EngravingLightRenderType.LIGHT);
            for (int slot = 0; slot < 4; slot++) {
                if (table.display[slot].isEmpty()) continue;
                renderWind(magic, pose, slot, progress, globalTick, runeY);
                Vec3 location = gemPosition(slot, progress, globalTick, runeY).add(0D, ITEM_LIFT * RUNE_SCALE, 0D);
                // Glints grow in over progress 0.16–0.30 and die out over 0.98–1; the 19-tick
                // angle offset per slot desynchronises them.
                double crystallize = smootherStep((progress - 0.16D) / 0.14D);
                double shatter = 1D - smootherStep((progress - 0.98D) / 0.02D);
                renderGlints(magic, pose, location, 0.115D, globalTick + slot * 19D, crystallize * shatter);
            }
            double gather = smootherStep((progress - 0.16D) / 0.14D);
            // A wider glint ring turns the opposite way above the rune, 1.5 lifts up.
            renderGlints(magic, pose, new Vec3(0.5D, runeY + ITEM_LIFT * RUNE_SCALE * 1.5D, 0.5D), 0.20D, -globalTick * 0.65D, gather);
        }

        if (completion >= 0D && completion < 12D) {
            renderImpact(buffers.getBuffer(EngravingLightRenderType.LIGHT), pose, new Vec3(0.5D, runeY + ITEM_LIFT * RUNE_SCALE * 1.5D, 0.5D), completion);
        }
        pose.popPose();
    }

    /**
     * Clamps to 0–1, then applies 6x⁵ − 15x⁴ + 10x³, which keeps 0, 0.5 and 1 fixed with flat
     * ends. Callers pass (value − start) / length to get an eased window.
     */
    private static double smootherStep(double input) {
        double x = Mth.clamp(input, 0D, 1D);
        return x * x * x * (x * (x * 6D - 15D) + 10D);
    }

    /** Renders two very slow opposite-direction rotations around the vertical axis. */
    public static void renderCircles(PoseStack pose, MultiBufferSource buffers, double globalTick) {
        // Lifts oscillate ±0.012 with a 160-tick period, with inner and outer moving opposite
        // ways; both yaws turn 0.6 degrees per tick.
        double breathing = Math.sin(globalTick * Math.PI / 80D) * 0.012D;
        renderCircle(pose, buffers, INNER_CIRCLE, globalTick * 0.60D, 0.006D + breathing);
        renderCircle(pose, buffers, OUTER_CIRCLE, -globalTick * 0.60D, 0.009D - breathing);
    }

    private static void renderCircle(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture, double yaw, double lift) {
        pose.pushPose();
        pose.translate(0D, lift, 0D);
        pose.mulPose(Axis.YP.rotationDegrees((float) yaw));
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityTranslucentEmissive(texture));
        // A horizontal full-bright square 1.05 wide, centred on the pose origin, showing the whole
        // texture.
        float radius = 0.525F;
        texturedVertex(vertices, pose, -radius, -radius, 0F, 0F);
        texturedVertex(vertices, pose, -radius, radius, 0F, 1F);
        texturedVertex(vertices, pose, radius, radius, 1F, 1F);
        texturedVertex(vertices, pose, radius, -radius, 1F, 0F);
        pose.popPose();
    }

    private static void texturedVertex(VertexConsumer vertices, PoseStack pose, float x, float z, float u, float v) {
        vertices.addVertex(pose.last().pose(), x, 0F, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose.last(), 0F, 1F, 0F);
    }

    /** Position of a gem along its orbit, recoil and final dash into the rune. */
    private static Vec3 gemPosition(int slot, double progress, double globalTick, double runeY) {
        // The four gems start a quarter turn apart, offset by π, and orbitRotation adds the
        // progress-driven spin, in radians.
        double startAngle = Math.PI + slot * Math.PI / 2D + orbitRotation(progress);
        double elevation = smootherStep(progress / 0.16D);
        // Gems rise 0.20 over the first 16% of progress while their per-slot idle bob fades out.
        double y = 1.085D + 0.20D * elevation + Math.sin(globalTick * 0.045D + 1.5D * slot) * 0.01D * (1D - elevation);

        // Orbit phase: the radius swells from 0.39 to 0.415 at progress 0.40 and returns to 0.39
        // at 0.64. There the height is 1.285, equal to the jump point, so the path stays
        // continuous.
        if (progress <= 0.64D) {
            double fraction = Mth.clamp((progress - 0.16D) / 0.48D, 0D, 1D);
            double radius = 0.39D + Math.sin(fraction * Math.PI) * 0.025D;
            return radial(startAngle, radius, y);
        }

        Vec3 centre = new Vec3(0.5D, runeY, 0.5D);
        Vec3 jump = radial(startAngle, 0.39D, 1.285D);
        Vec3 arc = radial(startAngle, 0.42D, 1.375D);
        Vec3 inward = radial(startAngle, 0.64D, 1.345D);
        // From 0.64 to 0.84 the gem curves out through arc to inward (radius 0.64, height 1.345),
        // then holds there until 0.975.
        if (progress <= 0.84D) return bezier(jump, arc, inward, inward, (progress - 0.64D) / 0.20D);
        if (progress <= 0.975D) return inward;
        double assemble = Mth.clamp((progress - 0.975D) / 0.025D, 0D, 1D);
        // Eases as 0.3a + 0.7a², so a = 0.5 gives 0.325; the curve lifts 0.045 on the way and ends
        // exactly at the rune centre.
        assemble = 0.30D * assemble + 0.70D * assemble * assemble;
        Vec3 control = inward.lerp(centre, 0.30D).add(0D, 0.045D, 0D);
        return bezier(inward, control, inward.lerp(centre, 0.78D), centre, assemble);
    }

    /**
     * Integral of an angular speed that starts at 4 per unit progress, rises 44 over 0.10–0.30 and
     * 52 over 0.34–0.54, then drops 82 over 0.64–0.84, ending at 18. Integrating keeps the angle
     * continuous while the speed changes.
     */
    private static double orbitRotation(double progress) {
        double value = Mth.clamp(progress, 0D, 1D);
        return 4D * value
                + (90D - 46D) * integratedRamp(value, 0.10D, 0.30D)
                + (60D - 8D) * integratedRamp(value, 0.34D, 0.54D)
                - (90D - 8D) * integratedRamp(value, 0.64D, 0.84D);
    }

    private static double integratedRamp(double value, double start, double end) {
        if (value <= start) return 0D;
        double span = end - start;
        double x = (value - start) / span;
        // Integrated smoothstep gives 0 before start, span·(x³ − x⁴/2) inside and span·(x − 0.5)
        // after, and the pieces agree at x = 1. For start 0.10, end 0.30 and value 0.20: x = 0.5
        // gives 0.2·0.09375 = 0.01875.
        return span * (x >= 1D ? x - 0.5D : x * x * x - 0.5D * x * x * x * x);
    }

    private static Vec3 radial(double angle, double radius, double y) {
        return new Vec3(0.5D + Math.cos(angle) * radius, y, 0.5D + Math.sin(angle) * radius);
    }

    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double alpha) {
        double complement = 1D - alpha;
        // Cubic Bernstein blend of the four points: alpha 0 gives a and alpha 1 gives d.
        return a.scale(complement * complement * complement)
                .add(b.scale(3D * complement * complement * alpha))
                .add(c.scale(3D * complement * alpha * alpha))
                .add(d.scale(alpha * alpha * alpha));
    }

    /** Renders fading trail segments behind a gem along its recent path. */
    private static void renderWind(VertexConsumer vertices, PoseStack pose, int slot, double progress, double globalTick, double runeY) {
        double intensity = smootherStep((progress - 0.16D) / 0.2D);
        if (progress > 0.64D && progress < 0.975D) intensity *= 0.75D;
        // Trail brightness grows over 0.16–0.36, drops to 75% during the dash and hold, and fades
        // over 0.98–1.
        intensity *= 1D - smootherStep((progress - 0.98D) / 0.02D);
        for (int echo = 1; echo <= 7; echo++) {
            // Seven echoes each span 0.005 progress, stepping 0.006 further back; clamping at 0.16
            // makes early segments zero-length, and streak skips those.
            double currentProgress = Math.max(0.16D, progress - echo * 0.006D);
            Vec3 current = gemPosition(slot, currentProgress, globalTick, runeY).add(0D, ITEM_LIFT * RUNE_SCALE, 0D);
            Vec3 previous = gemPosition(slot, Math.max(0.16D, currentProgress - 0.005D), globalTick, runeY).add(0D, ITEM_LIFT * RUNE_SCALE, 0D);
            // Fade runs from 8/9 at the first echo to 2/9 at the seventh; each segment gets a wide
            // pass at a third of the alpha plus a narrow full-alpha core.
            double fade = 1D - echo / 9D;
            int alpha = (int) (225D * intensity * fade);
            streak(vertices, pose, previous, current, 0.020D * fade, alpha / 3);
            streak(vertices, pose, previous, current, 0.010D * fade, alpha);
        }
    }

    /** Three orbiting star gleams, each made of three orthogonal streaks. */
    private static void renderGlints(VertexConsumer vertices, PoseStack pose, Vec3 center, double radius, double angle, double intensity) {
        for (int ray = 0; ray < 3; ray++) {
            // Three gleams 120 degrees apart circle in XZ and bob up to 0.07; intensity 0 zeroes
            // both length and alpha, so nothing is drawn.
            double rayAngle = angle * 0.045D + ray * Math.PI * 2D / 3D;
            Vec3 position = center.add(Math.cos(rayAngle) * radius, Math.sin(rayAngle * 1.7D) * 0.07D, Math.sin(rayAngle) * radius);
            double twinkle = 0.65D + 0.35D * Math.sin(angle * 0.14D + ray * 2.1D);
            double length = (0.025D + 0.016D * twinkle) * intensity;
            int alpha = (int) (220D * intensity * twinkle);
            streak(vertices, pose, position.add(-length, 0D, 0D), position.add(length, 0D, 0D), 0.006D, alpha);
            streak(vertices, pose, position.add(0D, -length, 0D), position.add(0D, length, 0D), 0.006D, alpha);
            streak(vertices, pose, position.add(0D, 0D, -length), position.add(0D, 0D, length), 0.006D, alpha);
        }
    }

    private static void renderImpact(VertexConsumer vertices, PoseStack pose, Vec3 center, double age) {
        double fade = 1D - age / 12D;
        double reach = 0.10D + age * 0.035D;
        // Alpha follows the square of the linear fade: age 6 gives fade 0.5, alpha 61 and reach
        // 0.31.
        int alpha = (int) (245D * fade * fade);

        // Narrow streaks bursting outward from the centre.
        for (int ray = 0; ray < 12; ray++) {
            double yaw = ray * Math.PI / 6D;
            // Twelve rays 30 degrees apart, alternately tilted up and down, each 0.10·fade long.
            double pitch = ray % 2 == 0 ? 0.32D : -0.18D;
            Vec3 direction = new Vec3(Math.cos(yaw), pitch, Math.sin(yaw)).normalize();
            Vec3 start = center.add(direction.scale(reach));
            Vec3 end = center.add(direction.scale(reach + 0.10D * fade));
            streak(vertices, pose, start, end, 0.030D * fade, alpha / 3);
            streak(vertices, pose, start, end, 0.014D * fade, alpha);
        }

        // A shallow expanding ring just below the centre.
        double ringRadius = 0.13D + age * 0.037D;
        for (int segment = 0; segment < 16; segment++) {
            double startAngle = segment * Math.PI / 8D;
            double endAngle = (segment + 1) * Math.PI / 8D;
            streak(vertices, pose,
                    center.add(Math.cos(startAngle) * ringRadius, -0.06D, Math.sin(startAngle) * ringRadius),
                    center.add(Math.cos(endAngle) * ringRadius, -0.06D, Math.sin(endAngle) * ringRadius),
                    0.010D * fade, alpha * 2 / 3);
        }

        if (age < 8D) {
            // A three-axis cross that shrinks to nothing over the first 8 ticks.
            double core = 0.20D * (1D - age / 8D);
            double coreWidth = 0.018D * (1D - age / 8D);
            streak(vertices, pose, center.add(-core, 0D, 0D), center.add(core, 0D, 0D), coreWidth, alpha);
            streak(vertices, pose, center.add(0D, -core, 0D), center.add(0D, core, 0D), coreWidth, alpha);
            streak(vertices, pose, center.add(0D, 0D, -core), center.add(0D, 0D, core), coreWidth, alpha);
        }
    }

    private static void streak(VertexConsumer vertices, PoseStack pose, Vec3 start, Vec3 end, double width, int alpha) {
        Vec3 axis = end.subtract(start);
        // Skips invisible, zero-width and near-zero-length segments, which also avoids normalising
        // a zero vector.
        if (alpha <= 0 || width <= 0D || axis.lengthSqr() < 0.000001D) return;
        Vec3 direction = axis.normalize();
        // Picks a reference axis that is not nearly parallel to the direction, so the cross
        // product stays well defined.
        Vec3 reference = Math.abs(direction.y) > 0.9D ? new Vec3(1D, 0D, 0D) : new Vec3(0D, 1D, 0D);
        Vec3 side = direction.cross(reference).normalize().scale(width);
        quad(vertices, pose, start, end, side, alpha);
        // Two quads crossing at right angles, each 2·width wide, keep the streak visible from any
        // side.
        quad(vertices, pose, start, end, direction.cross(side).normalize().scale(width), alpha);
    }

    private static void quad(VertexConsumer vertices, PoseStack pose, Vec3 start, Vec3 end, Vec3 side, int alpha) {
        vertex(vertices, pose, start.add(side), alpha);
        vertex(vertices, pose, end.add(side), alpha);
        vertex(vertices, pose, end.subtract(side), alpha);
        vertex(vertices, pose, start.subtract(side), alpha);
    }

    private static void vertex(VertexConsumer vertices, PoseStack pose, Vec3 location, int alpha) {
        // Sets position and colour only, matching LIGHT's POSITION_COLOR format; the tint is fixed
        // and only alpha varies.
        vertices.addVertex(pose.last().pose(), (float) location.x, (float) location.y, (float) location.z)
                .setColor(205, 242, 255, alpha);
    }

    @Override
    public int getViewDistance() {
        return 32;
    }
}
