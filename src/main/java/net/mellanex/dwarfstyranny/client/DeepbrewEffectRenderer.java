/*
 * Draws short-lived potion effect visuals on the client, plus a looping circle under players who
 * are using personal gravity. accept() turns each network payload into a record stamped with the
 * current clientTick, tick() advances that counter and drops expired records, and render() draws
 * whatever is left once per frame. All three methods share the static lists, the gravity map and
 * clientTick, and clear() resets them whenever no level is loaded. Every shape is built by
 * drawBeam as camera-facing square prisms of coloured quads, written into the lightning render
 * type in camera-relative world space.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.mellanex.dwarfstyranny.client.renderer.block.EngravingDisplayRenderer;
import net.mellanex.dwarfstyranny.network.DeepbrewEffectVisualPayload;
import net.mellanex.dwarfstyranny.potion.DeepbrewExtraMobEffects;

import org.joml.Matrix4f;

public final class DeepbrewEffectRenderer {
    /**
     * Lifetimes are in client ticks. Alpha reaches zero when age equals lifetime, but tick() keeps
     * a record until clientTick passes createdAt + lifetime.
     */
    private static final int LAST_BREATH_LIFETIME = 40;
    private static final int SPECTRAL_STEP_LIFETIME = 16;
    private static final int ELASTIC_LIFETIME = 12;

    private static final List<LastBreathVisual> LAST_BREATHS = new ArrayList<>();
    private static final List<SpectralStepVisual> SPECTRAL_STEPS = new ArrayList<>();
    private static final List<ElasticVisual> ELASTIC_BOUNCES = new ArrayList<>();
    /**
     * Maps an entity id to the clientTick after which its personal-gravity grace window ends. A
     * player counts as using personal gravity while listed here, even if the client does not see
     * the effect on them.
     */
    private static final Map<Integer, Integer> PERSONAL_GRAVITY = new HashMap<>();
    /**
     * Advanced only by tick() and reset to 0 by clear(). Every record's createdAt and every age()
     * is measured against it.
     */
    private static int clientTick;

    private DeepbrewEffectRenderer() {
    }

    /**
     * Queues a visual for the payload's kind, using the payload's fields. A kind that matches none
     * of the four constants is ignored.
     */
    public static void accept(DeepbrewEffectVisualPayload payload) {
        // Kinds: 0 = last breath, 1 = spectral step, 2 = elastic bounce, 3 = personal gravity
        if (payload.kind() == DeepbrewEffectVisualPayload.PERSONAL_GRAVITY) {
            // put overwrites any earlier entry, so repeated payloads keep extending the window.
            // Example: a payload at tick 100 stores 108, and the entry is removed on the tick
            // where clientTick becomes 109.
            PERSONAL_GRAVITY.put(payload.entityId(), clientTick + 8);
        } else if (payload.kind() == DeepbrewEffectVisualPayload.LAST_BREATH) {
            LAST_BREATHS.add(new LastBreathVisual(
                    payload.entityId(), payload.origin(), payload.yaw(), payload.seed(), clientTick, LAST_BREATH_LIFETIME
            ));
        } else if (payload.kind() == DeepbrewEffectVisualPayload.SPECTRAL_STEP) {
            SPECTRAL_STEPS.add(new SpectralStepVisual(
                    payload.origin(), payload.target(), payload.yaw(), payload.seed(), clientTick, SPECTRAL_STEP_LIFETIME
            ));
        } else if (payload.kind() == DeepbrewEffectVisualPayload.ELASTIC_BOUNCE) {
            ELASTIC_BOUNCES.add(new ElasticVisual(
                    payload.entityId(), payload.origin(), payload.strength(), payload.seed(), clientTick, ELASTIC_LIFETIME
            ));
        }
    }

    /**
     * Call once per client tick. Without a level, everything is cleared so stale visuals and tick
     * numbers do not carry into the next world.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            clear();
            return;
        }
        clientTick++;
        // Removing through the values view also deletes the matching keys from the map.
        PERSONAL_GRAVITY.values().removeIf(expiresAt -> expiresAt < clientTick);
        // Example: a last breath created at tick 10 with lifetime 40 survives until clientTick
        // reaches 51.
        LAST_BREATHS.removeIf(effect -> effect.createdAt() + effect.lifetime() < clientTick);
        SPECTRAL_STEPS.removeIf(effect -> effect.createdAt() + effect.lifetime() < clientTick);
        ELASTIC_BOUNCES.removeIf(effect -> effect.createdAt() + effect.lifetime() < clientTick);
    }

    public static void render(RenderLevelStageEvent event) {
        // Drawing only at this stage keeps the effects from being drawn once per stage in the same
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        PoseStack poseStack = event.getPoseStack();
        // Bail out before touching the pose stack or buffers when nothing is queued and no player
        // qualifies for the gravity circle.
        if (minecraft.level == null || poseStack == null || !hasAnythingToRender(minecraft)) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 cameraPos = event.getCamera().getPosition();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        poseStack.pushPose();
        // After this translation, world coordinates can be passed straight to the vertex helpers.
        // drawBeam still receives the world-space camera position so it can face each beam toward
        // the viewer.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        PoseStack.Pose lineFrame = poseStack.last();
        Matrix4f matrix = lineFrame.pose();
        // All queued visuals share this one buffer, and every vertex carries only a position and a
        // colour.
        RenderType lineType = RenderType.lightning();
        VertexConsumer lines = bufferSource.getBuffer(lineType);

        boolean renderedLines = renderLastBreaths(minecraft, lines, matrix, cameraPos, partialTick);
        // The non-short-circuit |= makes all three renderers run even after an earlier one has
        // drawn something.
        renderedLines |= renderSpectralSteps(lines, matrix, cameraPos, partialTick);
        renderedLines |= renderElasticBounces(lines, matrix, cameraPos, partialTick);
        // Only the line batch is flushed, and only if some vertices were written into it.
        if (renderedLines) {
            bufferSource.endBatch(lineType);
        }

        if (renderContinuousEffects(minecraft, poseStack, bufferSource, partialTick)) {
            // renderCircles draws through the generic buffer source, so every pending batch is
            // flushed rather than just the line type.
            bufferSource.endBatch();
        }
        poseStack.popPose();
    }

    /**
     * Mirrors the checks made by the per-effect renderers: any queued record, or any player that
     * passes isUsingPersonalGravity.
     */
    private static boolean hasAnythingToRender(Minecraft minecraft) {
        if (!LAST_BREATHS.isEmpty() || !SPECTRAL_STEPS.isEmpty() || !ELASTIC_BOUNCES.isEmpty()) {
            return true;
        }
        for (Player player : minecraft.level.players()) {
            if (isUsingPersonalGravity(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each live record gets four layers: a ghost outline that fades over 16 ticks, two ground
     * rings that expand for 15 ticks, eight flickering cracks around the entity, and six rising
     * motes. Returns true if any record was still visible.
     */
    private static boolean renderLastBreaths(
            Minecraft minecraft, VertexConsumer lines, Matrix4f matrix, Vec3 camera, float partialTick
    ) {
        boolean rendered = false;
        for (LastBreathVisual effect : LAST_BREATHS) {
            float age = age(effect.createdAt(), partialTick);
            float alpha = remaining(age, effect.lifetime());
            // Records that have faded stay in the list until tick() removes them. Skipping them
            // here keeps invisible geometry out of the buffer.
            if (alpha <= 0.0F) {
                continue;
            }

            // The ghost fades faster than the effect as a whole. Example: at age 8, ghostAlpha is
            // 0.5, so the outline alpha is ceil(105) = 105.
            float ghostAlpha = Mth.clamp(1.0F - age / 16.0F, 0.0F, 1.0F);
            if (ghostAlpha > 0.0F) {
                renderHumanoidOutline(lines, matrix, camera, effect.origin(), effect.yaw(), 0.018F, 120, 235, 255, Mth.ceil(210.0F * ghostAlpha));
            }

            if (age < 15.0F) {
                // The ring radius grows from 0.45 at age 0 to 0.45 + 14 × 0.13 = 2.27 at age 14.
                double expand = 0.45 + age * 0.13;
                Vec3 ringCenter = effect.origin().add(0.0, 0.035, 0.0);
                drawRing(lines, matrix, camera, ringCenter, expand, 32, age * 0.18, 0.025F, 90, 220, 255, Mth.ceil(170.0F * (1.0F - age / 15.0F)), 0);
                drawRing(lines, matrix, camera, ringCenter.add(0.0, 0.02, 0.0), expand * 0.68, 24, -age * 0.25, 0.016F, 210, 250, 255, Mth.ceil(210.0F * (1.0F - age / 15.0F)), 0);
            }

            // Cracks and motes follow the entity's current position and size. If the entity is no
            // longer known to the client, they fall back to the recorded origin and a 0.6 by 1.8
            // box.
            Entity entity = minecraft.level.getEntity(effect.entityId());
            Vec3 entityPos = entity == null ? effect.origin() : entity.getPosition(partialTick);
            double width = entity == null ? 0.6 : entity.getBbWidth();
            double height = entity == null ? 1.8 : entity.getBbHeight();
            int crackAlpha = Mth.ceil(185.0F * alpha);
            // Seed changes every two ticks so the cracks flicker
            long visualSeed = effect.seed() ^ (clientTick / 2L * 0x9E3779B97F4A7C15L);
            for (int i = 0; i < 8; i++) {
                // Each crack gets its own seed. The different small offsets added below give each
                // noise draw a separate value for the same crack.
                long crackSeed = visualSeed + i * 7146057691288625177L;
                double angle = unitNoise(crackSeed + 7L) * Math.PI * 2.0;
                double verticalMix = 0.08 + unitNoise(crackSeed + 13L) * 0.82;
                // Each crack starts on a circle at 0.48 of the box width, at between 0.08 and 0.90
                // of the box height.
                Vec3 start = entityPos.add(
                        Math.cos(angle) * width * 0.48,
                        height * verticalMix,
                        Math.sin(angle) * width * 0.48
                );
                // The end point rises 0.12 to 0.42 and reaches 0.12 to 0.30 sideways, with the
                // heading jittered by up to ±0.8 radians.
                Vec3 end = start.add(
                        Math.cos(angle + signedNoise(crackSeed + 19L) * 0.8) * (0.12 + unitNoise(crackSeed + 23L) * 0.18),
                        0.12 + unitNoise(crackSeed + 29L) * 0.30,
                        Math.sin(angle + signedNoise(crackSeed + 31L) * 0.8) * (0.12 + unitNoise(crackSeed + 37L) * 0.18)
                );
                drawJagged(lines, matrix, camera, start, end, crackSeed, 0.035, 3, 0.013F, 120, 235, 255, crackAlpha);
            }

            for (int i = 0; i < 6; i++) {
                // Six motes are spaced 60 degrees apart. The whole set rotates 0.07 radians per
                // whole tick, so rotation steps once per tick rather than interpolating.
                double angle = Math.PI * i / 3.0 + clientTick * 0.07;
                // lift wraps within [0, 1), so each mote climbs from the feet to half the box
                // height and then restarts. A cycle takes about 18 ticks, and the 0.19 phase per
                // mote staggers them.
                double lift = ((clientTick + partialTick) * 0.055 + i * 0.19) % 1.0;
                Vec3 start = entityPos.add(Math.cos(angle) * width * 0.72, lift * height * 0.50, Math.sin(angle) * width * 0.72);
                Vec3 end = start.add(0.0, 0.25 + lift * 0.35, 0.0);
                drawBeam(lines, matrix, camera, start, end, 0.010F, 90, 215, 255, Mth.ceil(105.0F * alpha));
            }
            rendered = true;
        }
        return rendered;
    }

    /**
     * Draws the caster outline at the origin, three jagged bolts from origin to target at 0.92
     * height, and counter-rotating rings at both ends.
     */
    private static boolean renderSpectralSteps(VertexConsumer lines, Matrix4f matrix, Vec3 camera, float partialTick) {
        boolean rendered = false;
        for (SpectralStepVisual effect : SPECTRAL_STEPS) {
            float age = age(effect.createdAt(), partialTick);
            float alpha = remaining(age, effect.lifetime());
            if (alpha <= 0.0F) {
                continue;
            }

            renderHumanoidOutline(lines, matrix, camera, effect.origin(), effect.yaw(), 0.016F, 175, 80, 255, Mth.ceil(190.0F * alpha));
            Vec3 start = effect.origin().add(0.0, 0.92, 0.0);
            Vec3 end = effect.target().add(0.0, 0.92, 0.0);
            Vec3 direction = end.subtract(start);
            // Gives the sideways axis for the two thinner side bolts. When origin equals target,
            // drawJagged skips every bolt because their length is below its threshold.
            Vec3 horizontal = perpendicular(direction.normalize());
            int intenseAlpha = Mth.ceil(220.0F * alpha);
            // Uses the same two-tick reseeding as the last breath cracks, but with a different
            // multiplier so the two effects get different patterns.
            long visualSeed = effect.seed() ^ (clientTick / 2L * 0x94D049BB133111EBL);
            // The number of bolt segments grows with distance, at 3 per block clamped to 5–28.
            // Example: a 4-block jump gives ceil(12) = 12 segments.
            drawJagged(lines, matrix, camera, start, end, visualSeed, 0.16, Mth.clamp(Mth.ceil(direction.length() * 3.0), 5, 28), 0.028F, 150, 65, 255, intenseAlpha);
            // The two side bolts sit 0.08 to either side of the main bolt and use their own seeds,
            // so all three zigzag independently.
            drawJagged(lines, matrix, camera, start.add(horizontal.scale(0.08)), end.add(horizontal.scale(0.08)), visualSeed + 41L, 0.11, Mth.clamp(Mth.ceil(direction.length() * 2.5), 4, 24), 0.012F, 230, 180, 255, Mth.ceil(150.0F * alpha));
            drawJagged(lines, matrix, camera, start.subtract(horizontal.scale(0.08)), end.subtract(horizontal.scale(0.08)), visualSeed + 79L, 0.11, Mth.clamp(Mth.ceil(direction.length() * 2.5), 4, 24), 0.012F, 230, 180, 255, Mth.ceil(150.0F * alpha));

            // Both end rings start at radius 0.35 and widen by 0.055 per tick while fading.
            double flash = 0.35 + age * 0.055;
            drawRing(lines, matrix, camera, effect.origin().add(0.0, 0.04, 0.0), flash, 24, age * 0.2, 0.018F, 130, 45, 255, Mth.ceil(150.0F * alpha), 0);
            drawRing(lines, matrix, camera, effect.target().add(0.0, 0.04, 0.0), flash, 24, -age * 0.22, 0.018F, 210, 135, 255, Mth.ceil(185.0F * alpha), 0);
            rendered = true;
        }
        return rendered;
    }

    private static boolean renderElasticBounces(VertexConsumer lines, Matrix4f matrix, Vec3 camera, float partialTick) {
        boolean rendered = false;
        for (ElasticVisual effect : ELASTIC_BOUNCES) {
            float age = age(effect.createdAt(), partialTick);
            float alpha = remaining(age, effect.lifetime());
            if (alpha <= 0.0F) {
                continue;
            }

            // Normalizes strength to 0.2–1. Example: strength 0.75 gives 0.5, so the radius grows
            // by 0.08 + 0.035 = 0.115 per tick, while strength 3 is capped at 1.0.
            double strength = Mth.clamp(effect.strength() / 1.5F, 0.2F, 1.0F);
            double pressedRadius = 0.35 + age * (0.08 + strength * 0.07);
            Vec3 center = effect.origin().add(0.0, 0.035, 0.0);
            // The outer and inner rings (70% of the outer radius) use different seeds and opposite
            // rotation, so their wobbles do not line up.
            drawWobblyRing(lines, matrix, camera, center, pressedRadius, 30, effect.seed(), age * 0.20, 0.024F, 95, 255, 150, Mth.ceil(210.0F * alpha));
            drawWobblyRing(lines, matrix, camera, center.add(0.0, 0.02, 0.0), pressedRadius * 0.70, 24, effect.seed() + 91L, -age * 0.24, 0.012F, 205, 255, 220, Mth.ceil(155.0F * alpha));
            rendered = true;
        }
        return rendered;
    }

    /**
     * For each qualifying player, draws the engraving circles just below the feet, scaled by 1.5,
     * with a slow bob. Each player's transform is pushed and popped so it does not leak to the
     * next player.
     */
    private static boolean renderContinuousEffects(
            Minecraft minecraft, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick
    ) {
        boolean rendered = false;
        for (Player player : minecraft.level.players()) {
            if (!isUsingPersonalGravity(player)) {
                continue;
            }

            Vec3 pos = player.getPosition(partialTick);
            // Game time is taken modulo 24000 before adding the partial tick, which keeps the
            // double small. The sine below has a period of 80 ticks and moves the circles by
            // ±0.08.
            double time = (minecraft.level.getGameTime() % 24_000L) + partialTick;
            double pulse = Math.sin(time * Math.PI / 40.0) * 0.08;
            poseStack.pushPose();
            poseStack.translate(pos.x, pos.y - 0.12 + pulse, pos.z);
            poseStack.scale(1.5F, 1.5F, 1.5F);
            EngravingDisplayRenderer.renderCircles(poseStack, bufferSource, time);
            poseStack.popPose();
            rendered = true;
        }

        return rendered;
    }

    /**
     * Requires either the effect visible on the client or a grace entry from a payload, and also
     * that the player is sneaking, not flying, not a spectator and not gliding.
     */
    private static boolean isUsingPersonalGravity(Player player) {
        boolean hasGravity = player.hasEffect(DeepbrewExtraMobEffects.personalGravityHolder())
                || PERSONAL_GRAVITY.containsKey(player.getId());
        return hasGravity
                && player.isShiftKeyDown()
                && !player.getAbilities().flying
                && !player.isSpectator()
                && !player.isFallFlying();
    }

    /**
     * Draws a stick figure facing yaw: a head cube, a torso box, and one beam each for the arms
     * and legs. forward and right are horizontal unit vectors derived from yaw, matching
     * Minecraft's entity facing convention.
     */
    private static void renderHumanoidOutline(
            VertexConsumer lines, Matrix4f matrix, Vec3 camera, Vec3 origin, float yaw,
            float width, int r, int g, int b, int a
    ) {
        double yawRadians = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
        Vec3 right = new Vec3(Math.cos(yawRadians), 0.0, Math.sin(yawRadians));
        // The head has half-extents of 0.22, so it spans heights 1.35 to 1.79. The torso call
        // passes halfX 0.25, halfZ 0.14 and halfY 0.31, so it spans 0.77 to 1.39.
        renderWireBox(lines, matrix, camera, origin.add(0.0, 1.57, 0.0), right, forward, 0.22, 0.22, 0.22, width, r, g, b, a);
        renderWireBox(lines, matrix, camera, origin.add(0.0, 1.08, 0.0), right, forward, 0.25, 0.14, 0.31, width, r, g, b, a);
        drawBeam(lines, matrix, camera, origin.add(right.scale(-0.31)).add(0.0, 1.32, 0.0), origin.add(right.scale(-0.43)).add(0.0, 0.72, 0.0), width, r, g, b, a);
        drawBeam(lines, matrix, camera, origin.add(right.scale(0.31)).add(0.0, 1.32, 0.0), origin.add(right.scale(0.43)).add(0.0, 0.72, 0.0), width, r, g, b, a);
        drawBeam(lines, matrix, camera, origin.add(right.scale(-0.13)).add(0.0, 0.78, 0.0), origin.add(right.scale(-0.16)).add(0.0, 0.08, 0.0), width, r, g, b, a);
        drawBeam(lines, matrix, camera, origin.add(right.scale(0.13)).add(0.0, 0.78, 0.0), origin.add(right.scale(0.16)).add(0.0, 0.08, 0.0), width, r, g, b, a);
    }

    /**
     * Note the argument order halfX, halfZ, halfY. Corners are listed in order around the
     * rectangle, so each corner plus the next gives a bottom edge, a top edge and a vertical edge,
     * for 12 edges in total.
     */
    private static void renderWireBox(
            VertexConsumer lines, Matrix4f matrix, Vec3 camera, Vec3 center,
            Vec3 right, Vec3 forward, double halfX, double halfZ, double halfY,
            float width, int r, int g, int b, int a
    ) {
        Vec3[] bottom = new Vec3[4];
        Vec3[] top = new Vec3[4];
        int[] xSigns = {-1, 1, 1, -1};
        int[] zSigns = {-1, -1, 1, 1};
        for (int i = 0; i < 4; i++) {
            Vec3 horizontal = right.scale(xSigns[i] * halfX).add(forward.scale(zSigns[i] * halfZ));
            bottom[i] = center.add(horizontal).add(0.0, -halfY, 0.0);
            top[i] = center.add(horizontal).add(0.0, halfY, 0.0);
        }

        for (int i = 0; i < 4; i++) {
            // The & 3 wraps index 3 back to 0, which closes the rectangle.
            int next = (i + 1) & 3;
            drawBeam(lines, matrix, camera, bottom[i], bottom[next], width, r, g, b, a);
            drawBeam(lines, matrix, camera, top[i], top[next], width, r, g, b, a);
            drawBeam(lines, matrix, camera, bottom[i], top[i], width, r, g, b, a);
        }
    }

    /**
     * Draws a horizontal polygon of chords. When gapEvery is positive, the last chord of each
     * group of gapEvery is skipped, but all callers here pass 0 for an unbroken ring.
     */
    private static void drawRing(
            VertexConsumer lines, Matrix4f matrix, Vec3 camera, Vec3 center,
            double radius, int segments, double rotation, float width, int r, int g, int b, int a, int gapEvery
    ) {
        for (int i = 0; i < segments; i++) {
            if (gapEvery > 0 && i % gapEvery == gapEvery - 1) {
                continue;
            }
            double firstAngle = rotation + Math.PI * 2.0 * i / segments;
            double secondAngle = rotation + Math.PI * 2.0 * (i + 1) / segments;
            Vec3 first = center.add(Math.cos(firstAngle) * radius, 0.0, Math.sin(firstAngle) * radius);
            Vec3 second = center.add(Math.cos(secondAngle) * radius, 0.0, Math.sin(secondAngle) * radius);
            drawBeam(lines, matrix, camera, first, second, width, r, g, b, a);
        }
    }

    /**
     * Loops segments + 1 times, with index wrapping so the final point repeats the first and
     * closes the loop. Radius varies by ±7% and height by ±0.025, depending only on the seed and
     * index, so the shape stays steady while rotation animates it.
     */
    private static void drawWobblyRing(
            VertexConsumer lines, Matrix4f matrix, Vec3 camera, Vec3 center,
            double radius, int segments, long seed, double rotation, float width, int r, int g, int b, int a
    ) {
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            int index = i % segments;
            double angle = rotation + Math.PI * 2.0 * index / segments;
            double variance = 1.0 + signedNoise(seed + index * 41L) * 0.07;
            Vec3 point = center.add(
                    Math.cos(angle) * radius * variance,
                    signedNoise(seed + index * 67L) * 0.025,
                    Math.sin(angle) * radius * variance
            );
            if (previous != null) {
                drawBeam(lines, matrix, camera, previous, point, width, r, g, b, a);
            }
            previous = point;
        }
    }

    /**
     * Splits start–end into steps straight pieces and pushes each interior point off the line
     * within the plane perpendicular to it. A very short line is skipped, and steps of 0 draws
     * nothing.
     */
    private static void drawJagged(
            VertexConsumer lines, Matrix4f matrix, Vec3 camera, Vec3 start, Vec3 end,
            long seed, double jaggedness, int steps, float width, int r, int g, int b, int a
    ) {
        Vec3 direction = end.subtract(start);
        if (direction.lengthSqr() < 0.0001) {
            return;
        }

        direction = direction.normalize();
        Vec3 first = perpendicular(direction);
        // first and second form a unit frame perpendicular to the line, so jaggedness sets the
        // largest offset along each axis.
        Vec3 second = direction.cross(first).normalize();
        Vec3 previous = start;
        for (int i = 1; i <= steps; i++) {
            double progress = i / (double) steps;
            Vec3 point = start.lerp(end, progress);
            if (i < steps) {
                // Offsets fade toward both ends so the line stays attached to its endpoints
                double envelope = Math.sin(progress * Math.PI);
                point = point.add(first.scale(signedNoise(seed + i * 53L) * jaggedness * envelope))
                        .add(second.scale(signedNoise(seed + i * 89L) * jaggedness * envelope));
            }
            drawBeam(lines, matrix, camera, previous, point, width, r, g, b, a);
            previous = point;
        }
    }

    /**
     * Builds a square prism with half-side width around the segment, made of four side quads with
     * no end caps. Zero alpha or a near-zero length draws nothing.
     */
    private static void drawBeam(
            VertexConsumer lines, Matrix4f matrix, Vec3 camera, Vec3 start, Vec3 end,
            float width, int r, int g, int b, int a
    ) {
        if (a <= 0) {
            return;
        }

        Vec3 direction = end.subtract(start);
        if (direction.lengthSqr() < 0.000001) {
            return;
        }

        direction = direction.normalize();
        Vec3 midpoint = start.add(end).scale(0.5);
        Vec3 toCamera = camera.subtract(midpoint);
        // side is perpendicular to both the beam and the line of sight. When the camera looks
        // straight down the beam this vanishes, so any perpendicular is used instead.
        Vec3 side = direction.cross(toCamera);
        if (side.lengthSqr() < 0.0001) {
            side = perpendicular(direction);
        } else {
            side = side.normalize();
        }

        Vec3 sideScaled = side.scale(width);
        // The second axis lies roughly toward the camera, so the prism looks about the same width
        // from any side.
        Vec3 otherSide = direction.cross(side).normalize().scale(width);
        Vec3 s0 = start.add(sideScaled).add(otherSide);
        Vec3 s1 = start.add(sideScaled).subtract(otherSide);
        Vec3 s2 = start.subtract(sideScaled).subtract(otherSide);
        Vec3 s3 = start.subtract(sideScaled).add(otherSide);
        Vec3 e0 = end.add(sideScaled).add(otherSide);
        Vec3 e1 = end.add(sideScaled).subtract(otherSide);
        Vec3 e2 = end.subtract(sideScaled).subtract(otherSide);
        Vec3 e3 = end.subtract(sideScaled).add(otherSide);

        drawQuad(lines, matrix, s0, s1, e1, e0, r, g, b, a);
        drawQuad(lines, matrix, s1, s2, e2, e1, r, g, b, a);
        drawQuad(lines, matrix, s2, s3, e3, e2, r, g, b, a);
        drawQuad(lines, matrix, s3, s0, e0, e3, r, g, b, a);
    }

    private static void drawQuad(
            VertexConsumer lines, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int r, int g, int bl, int alpha
    ) {
        vertex(lines, matrix, a, r, g, bl, alpha);
        vertex(lines, matrix, b, r, g, bl, alpha);
        vertex(lines, matrix, c, r, g, bl, alpha);
        vertex(lines, matrix, d, r, g, bl, alpha);
    }

    /**
     * Alpha is clamped to 0–255. Colour channels are passed through unchanged.
     */
    private static void vertex(VertexConsumer lines, Matrix4f matrix, Vec3 pos, int r, int g, int b, int a) {
        lines.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(r, g, b, Mth.clamp(a, 0, 255));
    }

    /**
     * Crosses with the up axis and falls back to the X axis when direction is nearly vertical,
     * which would otherwise give a near-zero result.
     */
    private static Vec3 perpendicular(Vec3 direction) {
        Vec3 perpendicular = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (perpendicular.lengthSqr() < 0.0001) {
            perpendicular = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        return perpendicular.normalize();
    }

    /**
     * Ticks since creation plus the frame's partial tick, which makes the fades and growth smooth
     * between ticks.
     */
    private static float age(int createdAt, float partialTick) {
        return clientTick - createdAt + partialTick;
    }

    /**
     * A linear fade from 1 to 0 over the lifetime. Example: age 6 with lifetime 12 gives 0.5.
     */
    private static float remaining(float age, int lifetime) {
        return Mth.clamp(1.0F - age / lifetime, 0.0F, 1.0F);
    }

    /**
     * Maps unitNoise from [0, 1) to [-1, 1).
     */
    private static double signedNoise(long seed) {
        return unitNoise(seed) * 2.0 - 1.0;
    }

    // Hashes the seed and maps the top 53 bits to [0, 1)
    private static double unitNoise(long input) {
        long value = input;
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        // The divisor is 2^53, so the 53-bit value lands in [0, 1).
        return (value >>> 11) * (1.0 / 9007199254740992.0);
    }

    private static void clear() {
        PERSONAL_GRAVITY.clear();
        LAST_BREATHS.clear();
        SPECTRAL_STEPS.clear();
        ELASTIC_BOUNCES.clear();
        clientTick = 0;
    }

    /**
     * Keeps the entity id so cracks and motes can follow the entity. The ghost outline and rings
     * stay at origin.
     */
    private record LastBreathVisual(int entityId, Vec3 origin, float yaw, long seed, int createdAt, int lifetime) {
    }

    /**
     * Has no entity id: the effect is fixed to the two recorded points.
     */
    private record SpectralStepVisual(Vec3 origin, Vec3 target, float yaw, long seed, int createdAt, int lifetime) {
    }

    private record ElasticVisual(int entityId, Vec3 origin, float strength, long seed, int createdAt, int lifetime) {
    }
}
