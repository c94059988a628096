/*
 * Draws client-side electric bolts and keeps the state they need. Network payloads arrive through
 * accept, which either sets a per-entity charge estimate or queues a timed arc or burst. tick
 * advances a shared tick counter, raises the charge of sprinting players who have the galvanic
 * effect, spawns short body arcs at full charge and expires old entries. render turns every live
 * entry into jagged, camera-facing boxes in the lightning render type. All state lives in static
 * collections stamped with clientTick, so each entry's age and fade come from the gap between the
 * current tick and its creation tick.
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
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.GalvanicVisualPayload;

import org.joml.Matrix4f;

public final class GalvanicLightningRenderer {
    /**
     * Ceiling for the estimated charge: accept clamps to it, tick caps at it, and body arcs spawn
     * only once it is reached. At one point per sprinting tick, going from empty to full takes 80
     * ticks.
     */
    private static final int MAX_CHARGE = 80;
    /**
     * Lifetimes are counted in client ticks. tick removes an entry once createdAt + lifetime <
     * clientTick, while the render methods fade its alpha linearly to zero over lifetime ticks.
     */
    private static final int BODY_ARC_LIFETIME = 3;
    private static final int ARC_LIFETIME = 8;
    private static final int BURST_LIFETIME = 7;

    /**
     * Maps entity id to the locally estimated charge. Charge payloads overwrite it, and tick
     * raises it between those updates.
     */
    private static final Map<Integer, Integer> ESTIMATED_CHARGES = new HashMap<>();
    private static final List<BodyArc> BODY_ARCS = new ArrayList<>();
    private static final List<TimedArc> ARCS = new ArrayList<>();
    private static final List<TimedBurst> BURSTS = new ArrayList<>();
    /**
     * Advances once per tick while a level exists and resets to 0 without one. It serves both as
     * the creation stamp for entries and as animation time.
     */
    private static int clientTick;

    private GalvanicLightningRenderer() {
    }

    // Payload kinds: 0 = charge update, 1 = arc, 3 = arc with nail electricity audio, 2 = burst.
    public static void accept(GalvanicVisualPayload payload) {
        if (payload.kind() == GalvanicVisualPayload.CHARGE) {
            // A zero or negative charge stores 0 and drops that entity's body arcs at once instead
            // of letting them run out.
            if (payload.charge() <= 0) {
                ESTIMATED_CHARGES.put(payload.entityId(), 0);
                BODY_ARCS.removeIf(arc -> arc.entityId() == payload.entityId());
            } else {
                ESTIMATED_CHARGES.put(payload.entityId(), Mth.clamp(payload.charge(), 0, MAX_CHARGE));
            }
            return;
        }
        if (payload.kind() == GalvanicVisualPayload.ARC
                || payload.kind() == GalvanicVisualPayload.NAIL_ARC) {
            if (payload.kind() == GalvanicVisualPayload.NAIL_ARC) {
                // A nail arc also refreshes the audio at its endpoints, then queues the same
                // visual arc as a plain arc.
                NailElectricityAudio.refresh(payload.start(), payload.end());
            }
            ARCS.add(new TimedArc(payload.start(), payload.end(), payload.seed(), clientTick, ARC_LIFETIME));
            return;
        }
        if (payload.kind() == GalvanicVisualPayload.BURST) {
            // A burst uses only start, as its centre.
            BURSTS.add(new TimedBurst(payload.start(), payload.seed(), clientTick, BURST_LIFETIME));
        }
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level, everything is cleared and the clock restarts, so no effects carry over
        // into the next world.
        if (minecraft.level == null) {
            ESTIMATED_CHARGES.clear();
            BODY_ARCS.clear();
            ARCS.clear();
            BURSTS.clear();
            clientTick = 0;
            return;
        }

        clientTick++;
        for (Player player : minecraft.level.players()) {
            int id = player.getId();
            // Players without the effect lose both their estimate and any body arcs on them.
            if (!player.hasEffect(DwarfsTyrannyModMobEffects.GALVANIC_CHARGE)) {
                ESTIMATED_CHARGES.remove(id);
                BODY_ARCS.removeIf(arc -> arc.entityId() == id);
                continue;
            }

            // Sprinting adds one point per tick. Not sprinting holds the value, because the
            // estimate only drops when a charge payload says so.
            int charge = ESTIMATED_CHARGES.getOrDefault(id, 0);
            if (player.isSprinting()) {
                charge = Math.min(MAX_CHARGE, charge + 1);
            }
            ESTIMATED_CHARGES.put(id, charge);
            // At full charge a body arc spawns on one tick in five, and adding the id staggers
            // players. For example, id 7 at tick 13 gives floorMod(20, 5) = 0 and sparks, while id
            // 8 on the same tick does not.
            if (charge >= MAX_CHARGE && Math.floorMod(clientTick + id, 5) == 0) {
                // Mixing the id with the tick gives each spawn its own shape.
                long seed = id * 341873128712L + clientTick * 132897987541L;
                BODY_ARCS.add(new BodyArc(id, seed, clientTick, BODY_ARC_LIFETIME));
                // When the noise exceeds 0.72, a second body arc is added with a differently mixed
                // seed and a shorter two-tick life.
                if (unitNoise(seed + 47L) > 0.72D) {
                    BODY_ARCS.add(new BodyArc(id, seed ^ 0x9e3779b97f4a7c15L, clientTick, 2));
                }
            }
        }

        // Drops estimates for ids the level no longer holds, which covers players who left.
        ESTIMATED_CHARGES.keySet().removeIf(id -> minecraft.level.getEntity(id) == null);
        // Body arcs also go once their entity is gone, even if their life has not run out.
        BODY_ARCS.removeIf(arc -> arc.createdAt() + arc.lifetime() < clientTick || minecraft.level.getEntity(arc.entityId()) == null);
        ARCS.removeIf(arc -> arc.createdAt() + arc.lifetime() < clientTick);
        BURSTS.removeIf(burst -> burst.createdAt() + burst.lifetime() < clientTick);
    }

    public static void render(RenderLevelStageEvent event) {
        // Only the after-particles stage draws, so bolts are emitted once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        PoseStack pose = event.getPoseStack();
        // Returns early when nothing is queued, so no lightning buffer is fetched or flushed.
        if (minecraft.level == null || pose == null || BODY_ARCS.isEmpty() && ARCS.isEmpty() && BURSTS.isEmpty()) {
            return;
        }

        // The partial tick smooths ages and entity positions between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        RenderType renderType = RenderType.lightning();
        VertexConsumer consumer = buffers.getBuffer(renderType);
        boolean wroteAnything = false;

        pose.pushPose();
        // Moving the origin to the camera lets the world-space points below be passed straight in.
        // The matrix taken after the push carries this offset.
        pose.translate(-camera.x, -camera.y, -camera.z);
        Matrix4f matrix = pose.last().pose();

        wroteAnything |= renderBodyArcs(minecraft, consumer, matrix, camera, partialTick);
        wroteAnything |= renderArcs(consumer, matrix, camera, partialTick);
        wroteAnything |= renderBursts(consumer, matrix, camera, partialTick);

        pose.popPose();
        // The lightning batch is flushed only if at least one bolt was emitted.
        if (wroteAnything) {
            buffers.endBatch(renderType);
        }
    }

    private static boolean renderBodyArcs(Minecraft minecraft, VertexConsumer consumer, Matrix4f matrix, Vec3 camera, float partialTick) {
        boolean wroteAnything = false;
        for (BodyArc arc : BODY_ARCS) {
            Entity entity = minecraft.level.getEntity(arc.entityId());
            // Arcs on dead or missing entities are skipped here but removed only by tick.
            if (entity == null || !entity.isAlive()) {
                continue;
            }
            // For example, an arc created at tick 10, drawn at tick 11 with partial 0.5, has age
            // 1.5; with lifetime 3 that gives an alpha scale of 0.5.
            float age = (clientTick - arc.createdAt()) + partialTick;
            float alphaScale = Mth.clamp(1.0F - age / arc.lifetime(), 0.0F, 1.0F);
            if (alphaScale <= 0.0F) {
                continue;
            }

            Vec3 base = entity.getPosition(partialTick);
            // Radius is 0.58 to 0.80 of the box width plus 0.06, so the arc hugs the outside of
            // the body. For width 0.6 that is about 0.41 to 0.54.
            double radius = entity.getBbWidth() * (0.58D + unitNoise(arc.seed() + 11L) * 0.22D) + 0.06D;
            double angle = unitNoise(arc.seed() + 23L) * Math.PI * 2.0D;
            // The arc sweeps 0.42 to 1.17 radians around the body, and the sign noise picks the
            // direction of the sweep.
            double arcAngle = 0.42D + unitNoise(arc.seed() + 37L) * 0.75D;
            arcAngle *= signedNoise(arc.seed() + 41L) < 0.0D ? -1.0D : 1.0D;
            // The start height lies between 12% and 84% of body height. The end may differ by up
            // to 24% of height, then is clamped to the 8%–92% band.
            double startY = entity.getBbHeight() * (0.12D + unitNoise(arc.seed() + 53L) * 0.72D);
            double endY = startY + entity.getBbHeight() * signedNoise(arc.seed() + 67L) * 0.24D;
            endY = Mth.clamp(endY, entity.getBbHeight() * 0.08D, entity.getBbHeight() * 0.92D);

            Vec3 start = base.add(Math.cos(angle) * radius, startY, Math.sin(angle) * radius);
            Vec3 end = base.add(Math.cos(angle + arcAngle) * radius, endY, Math.sin(angle + arcAngle) * radius);
            renderBolt(
                    consumer,
                    matrix,
                    camera,
                    start,
                    end,
                    arc.seed() ^ ((clientTick - arc.createdAt()) * 7146057691288625177L),
                    0.055D,
                    0.032F * alphaScale,
                    5,
                    Mth.ceil(72.0F * alphaScale),
                    Mth.ceil(245.0F * alphaScale),
                    false
            );
            wroteAnything = true;
        }
        return wroteAnything;
    }

    private static boolean renderArcs(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, float partialTick) {
        boolean wroteAnything = false;
        for (TimedArc arc : ARCS) {
            float age = (clientTick - arc.createdAt()) + partialTick;
            float alphaScale = Mth.clamp(1.0F - age / arc.lifetime(), 0.0F, 1.0F);
            if (alphaScale <= 0.0F) {
                continue;
            }

            // (clientTick + partialTick) * 3 truncated changes about three times per tick, so a
            // stationary arc flickers between frames.
            long animatedSeed = arc.seed() ^ ((long) ((clientTick + partialTick) * 3.0F) * -7046029254386353131L);
            renderBolt(
                    consumer,
                    matrix,
                    camera,
                    arc.start(),
                    arc.end(),
                    animatedSeed,
                    0.20D,
                    0.085F * alphaScale,
                    Mth.ceil(arc.start().distanceTo(arc.end()) * 4.5D),
                    Mth.ceil(90.0F * alphaScale),
                    Mth.ceil(245.0F * alphaScale),
                    true
            );
            wroteAnything = true;
        }
        return wroteAnything;
    }

    private static boolean renderBursts(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, float partialTick) {
        boolean wroteAnything = false;
        for (TimedBurst burst : BURSTS) {
            float age = (clientTick - burst.createdAt()) + partialTick;
            float alphaScale = Mth.clamp(1.0F - age / burst.lifetime(), 0.0F, 1.0F);
            if (alphaScale <= 0.0F) {
                continue;
            }

            // The burst radius starts at 0.48 and grows 0.045 per tick of age.
            double radius = 0.48D + age * 0.045D;
            for (int bolt = 0; bolt < 9; bolt++) {
                // Including clientTick * 31 reshuffles all nine bolt directions every tick.
                long boltSeed = burst.seed() + bolt * 7146057691288625177L + clientTick * 31L;
                Vec3 direction = randomDirection(boltSeed);
                Vec3 start = burst.center().add(direction.scale(0.05D));
                // Each bolt reaches 72% to 110% of the current radius from the centre.
                Vec3 end = burst.center().add(direction.scale(radius * (0.72D + unitNoise(boltSeed + 9L) * 0.38D)));
                renderBolt(
                        consumer,
                        matrix,
                        camera,
                        start,
                        end,
                        boltSeed,
                        0.08D,
                        0.055F * alphaScale,
                        4,
                        Mth.ceil(75.0F * alphaScale),
                        Mth.ceil(230.0F * alphaScale),
                        false
                );
            }
            wroteAnything = true;
        }
        return wroteAnything;
    }

    static void renderBolt(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 camera,
            Vec3 start,
            Vec3 end,
            long seed,
            double jaggedness,
            float width,
            int requestedSegments,
            int glowAlpha,
            int coreAlpha,
            boolean branches
    ) {
        double length = start.distanceTo(end);
        // Near-zero lengths are skipped, since normalizing the direction would fail to give a
        // usable axis.
        if (length < 0.01D) {
            return;
        }

        int segments = Mth.clamp(requestedSegments, 3, 32);
        List<Vec3> points = buildPath(start, end, seed, jaggedness, segments);
        // The same points are drawn twice: a wide blue glow, then a near-white core at 0.38 of
        // that width on top.
        drawPath(consumer, matrix, camera, points, width, 35, 150, 255, glowAlpha);
        drawPath(consumer, matrix, camera, points, width * 0.38F, 220, 250, 255, coreAlpha);

        // Branches need at least six points, that is at least five segments, to have interior
        // points to start from.
        if (!branches || points.size() < 6) {
            return;
        }

        int branchCount = length > 3.0D ? 3 : 2;
        Vec3 forward = end.subtract(start).normalize();
        Vec3 side = perpendicular(forward);
        Vec3 up = forward.cross(side).normalize();
        for (int branch = 0; branch < branchCount; branch++) {
            // This spreads branch starts along the path. With 11 points and 3 branches, 2 + b * 7
            // / 2 gives indices 2, 5 and 9, and the clamp keeps them off both endpoints.
            int pointIndex = 2 + branch * (points.size() - 4) / Math.max(1, branchCount - 1);
            pointIndex = Mth.clamp(pointIndex, 1, points.size() - 2);
            Vec3 branchStart = points.get(pointIndex);
            long branchSeed = seed + branch * -7046029254386353131L;
            // Branches point mostly sideways or up relative to the bolt, with a small 0.12 forward
            // lean.
            Vec3 branchDirection = side.scale(signedNoise(branchSeed + 17L))
                    .add(up.scale(signedNoise(branchSeed + 31L)))
                    .add(forward.scale(0.12D))
                    .normalize();
            // Branch length is 0.28 + 0.10 × bolt length, capped at 1.15, then scaled by 0.72 to
            // 1.17. A 5-block bolt gets a base of 0.78.
            double branchLength = Math.min(1.15D, 0.28D + length * 0.10D) * (0.72D + unitNoise(branchSeed + 47L) * 0.45D);
            Vec3 branchEnd = branchStart.add(branchDirection.scale(branchLength));
            List<Vec3> branchPoints = buildPath(branchStart, branchEnd, branchSeed, jaggedness * 0.55D, 4);
            drawPath(consumer, matrix, camera, branchPoints, width * 0.56F, 35, 150, 255, glowAlpha * 3 / 4);
            drawPath(consumer, matrix, camera, branchPoints, width * 0.20F, 220, 250, 255, coreAlpha * 3 / 4);
        }
    }

    private static List<Vec3> buildPath(Vec3 start, Vec3 end, long seed, double jaggedness, int segments) {
        // Returns segments + 1 evenly spaced points. Interior points are pushed off the line along
        // two perpendicular axes, scaled by sin(progress·π), so both endpoints stay exact and the
        // middle bends most.
        Vec3 direction = end.subtract(start).normalize();
        Vec3 side = perpendicular(direction);
        Vec3 up = direction.cross(side).normalize();
        List<Vec3> points = new ArrayList<>(segments + 1);
        for (int step = 0; step <= segments; step++) {
            double progress = step / (double) segments;
            Vec3 point = start.lerp(end, progress);
            if (step > 0 && step < segments) {
                double envelope = Math.sin(progress * Math.PI);
                // Separate seed offsets for the side and up axes keep the two offsets independent.
                point = point.add(side.scale(signedNoise(seed + step * 67L) * jaggedness * envelope))
                        .add(up.scale(signedNoise(seed + step * 101L + 13L) * jaggedness * envelope));
            }
            points.add(point);
        }
        return points;
    }

    private static void drawPath(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, List<Vec3> points, float width, int red, int green, int blue, int alpha) {
        // Alpha can reach 0 after integer scaling, for example 1 * 3 / 4 for branches, and such
        // paths are skipped.
        if (alpha <= 0) {
            return;
        }
        for (int i = 0; i < points.size() - 1; i++) {
            Vec3 start = points.get(i);
            Vec3 end = points.get(i + 1);
            drawSegment(consumer, matrix, camera, start, end, width, red, green, blue, alpha);
        }
    }

    private static void drawSegment(VertexConsumer consumer, Matrix4f matrix, Vec3 camera, Vec3 start, Vec3 end, float halfWidth, int red, int green, int blue, int alpha) {
        // Builds a square tube whose faces sit halfWidth from the segment's axis, so the width
        // passed in is a half-extent.
        Vec3 forward = end.subtract(start);
        if (forward.lengthSqr() < 1.0E-6D) {
            return;
        }
        forward = forward.normalize();
        Vec3 midpoint = start.add(end).scale(0.5D);
        Vec3 toCamera = camera.subtract(midpoint);
        // The side axis is perpendicular to both the segment and the view line, so one pair of
        // faces turns toward the camera. When the view runs along the segment, the fixed
        // perpendicular is used instead.
        Vec3 side = forward.cross(toCamera);
        if (side.lengthSqr() < 1.0E-4D) {
            side = perpendicular(forward);
        } else {
            side = side.normalize();
        }
        Vec3 up = forward.cross(side).normalize();
        Vec3 widthVec = side.scale(halfWidth);
        Vec3 heightVec = up.scale(halfWidth);

        Vec3 s0 = start.add(widthVec).add(heightVec);
        Vec3 s1 = start.add(widthVec).subtract(heightVec);
        Vec3 s2 = start.subtract(widthVec).subtract(heightVec);
        Vec3 s3 = start.subtract(widthVec).add(heightVec);
        Vec3 e0 = end.add(widthVec).add(heightVec);
        Vec3 e1 = end.add(widthVec).subtract(heightVec);
        Vec3 e2 = end.subtract(widthVec).subtract(heightVec);
        Vec3 e3 = end.subtract(widthVec).add(heightVec);

        // Each face emits four vertices, matching the quad-based lightning render type.
        drawFace(consumer, matrix, s0, s1, e1, e0, red, green, blue, alpha);
        drawFace(consumer, matrix, s1, s2, e2, e1, red, green, blue, alpha);
        drawFace(consumer, matrix, s2, s3, e3, e2, red, green, blue, alpha);
        drawFace(consumer, matrix, s3, s0, e0, e3, red, green, blue, alpha);
    }

    private static void drawFace(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int red, int green, int blue, int alpha) {
        vertex(consumer, matrix, a, red, green, blue, alpha);
        vertex(consumer, matrix, b, red, green, blue, alpha);
        vertex(consumer, matrix, c, red, green, blue, alpha);
        vertex(consumer, matrix, d, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 position, int red, int green, int blue, int alpha) {
        // Only position and colour are written, which is all the lightning vertex format takes.
        consumer.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha);
    }

    private static Vec3 perpendicular(Vec3 direction) {
        // Crosses with world up, falling back to the x axis when the direction is nearly vertical
        // and the cross product would vanish.
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 1.0E-4D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        return side.normalize();
    }

    private static Vec3 randomDirection(long seed) {
        // y is uniform in [-1, 1) and the angle is uniform around it; scaling the horizontal part
        // by sqrt(1 − y²) yields a unit vector.
        double y = signedNoise(seed + 17L);
        double angle = unitNoise(seed + 31L) * Math.PI * 2.0D;
        double radius = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    private static double signedNoise(long seed) {
        // Maps unitNoise into [-1, 1).
        return unitNoise(seed) * 2.0D - 1.0D;
    }

    private static double unitNoise(long seed) {
        // A stateless bit mixer: the same seed always yields the same value, which keeps bolt
        // shapes reproducible from their seeds. The top 53 bits times 2^-53 give a double in [0,
        // 1).
        seed ^= seed >>> 33;
        seed *= -49064778989728563L;
        seed ^= seed >>> 33;
        seed *= -4265267296055464877L;
        seed ^= seed >>> 33;
        return (seed >>> 11) * 0x1.0p-53D;
    }

    /**
     * A transient arc on an entity's body, re-positioned from the live entity every frame.
     */
    private record BodyArc(int entityId, long seed, int createdAt, int lifetime) {
    }

    /**
     * A world-space arc between fixed points, queued from a payload.
     */
    private record TimedArc(Vec3 start, Vec3 end, long seed, int createdAt, int lifetime) {
    }

    /**
     * A radial burst of nine bolts around a fixed centre, growing with age.
     */
    private record TimedBurst(Vec3 center, long seed, int createdAt, int lifetime) {
    }
}
