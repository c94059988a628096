/*
 * Draws translucent, scrolling mist boxes for gas inside mythril tanks and gas flowing through
 * mythril pipes on the client. Tanks are drawn by a block entity renderer that asks tankFill for a
 * per-block fill fraction, which is computed once per column per game tick from GasColumn and
 * GasFlowVisuals. Pipes are drawn in one pass after block entities, using the flows returned by
 * GasFlowVisuals.active. Both paths end in fog, which emits an axis-aligned box textured with the
 * shared mist texture that gasRenderType builds on first use. Bitmasks indexed by
 * Direction.ordinal tell fog which faces to skip, so that neighbouring boxes join.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.mellanex.dwarfstyranny.block.MythrilPipeBlock;
import net.mellanex.dwarfstyranny.block.MythrilTankBlock;
import net.mellanex.dwarfstyranny.block.entity.MythrilTankBlockEntity;
import net.mellanex.dwarfstyranny.gas.GasColumn;
import net.mellanex.dwarfstyranny.gas.GasFlowVisuals;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class GasClientEffects {
    /**
     * Cached because Direction.values() returns a new array on every call, and these loops run
     * every frame.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Ordered in pairs per axis so fog can index it as normal * 2 + side: axis 0 is x (WEST,
     * EAST), 1 is y, 2 is z, and side 0 is always the face at the lower coordinate.
     */
    private static final Direction[] BOX_FACES = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    /**
     * Fill cache for each level; the weak keys let an unloaded level be garbage collected along
     * with its entry.
     */
    private static final Map<Level, ColumnFrame> COLUMNS = new WeakHashMap<>();
    /**
     * Game tick at which each tank last became visible with gas; it drives the ten-tick fade-in
     * and is cleared when the fill drops to zero, so the next appearance fades in again.
     */
    private static final Map<MythrilTankBlockEntity, Long> FIRST_VISIBLE = new WeakHashMap<>();
    private static final ResourceLocation GAS_TEXTURE = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dynamic/gas_mist");
    /**
     * Inset applied to both sides of the pipe's 4/16 to 12/16 bore in renderPipes.
     */
    private static final float PIPE_WALL_CLEARANCE = 0.00625F / 2.0F;
    /**
     * The colour channels are fractions below one (red 0.75, green 0.45, blue 0.9) that tint the
     * white texture; alpha is GAS_OPACITY times the caller's opacity.
     */
    private static final float GAS_OPACITY = 0.60F, GAS_RED = 255.0F / 340.0F, GAS_GREEN = 153.0F / 340.0F, GAS_BLUE = 306.0F / 340.0F;
    /**
     * Floor for block light inside fog, so gas stays visible in unlit spaces.
     */
    private static final int GAS_MIN_LIGHT = 8;
    private static boolean textureReady;

    /**
     * The first call paints a 64x64 white image whose alpha is a sum of sinusoids and registers it
     * under GAS_TEXTURE; later calls skip straight to the render type.
     */
    static RenderType gasRenderType() {
        if (!textureReady) {
            NativeImage image = new NativeImage(64, 64, false);
            // Both angles advance by 2π/64 per pixel, so every term completes whole periods across
            // the image and opposite edges match.
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
                double u = x * Math.PI * 2.0 / 64.0, v = y * Math.PI * 2.0 / 64.0;
                double mist = 0.72 + 0.18 * Math.sin(u + Math.cos(v)) + 0.12 * Math.cos(2.0 * v - u) + 0.07 * Math.sin(3.0 * u + 2.0 * v) + 0.04 * Math.cos(5.0 * v - 4.0 * u);
                // Example at x = y = 0: mist = 0.72 + 0.18·sin(1) + 0.12 + 0 + 0.04 ≈ 1.03, which
                // clamps to 1.0 and gives alpha 255; the floor of 0.35 keeps alpha at least 89.
                int alpha = (int) (Math.clamp(mist, 0.35, 1.0) * 255.0);
                image.setPixelRGBA(x, y, alpha << 24 | 0xFFFFFF);
            }
            DynamicTexture texture = new DynamicTexture(image);
            Minecraft.getInstance().getTextureManager().register(GAS_TEXTURE, texture);
            // Turns blur (linear filtering) on and mipmapping off.
            texture.setFilter(true, false);
            textureReady = true;
        }
        return RenderType.entityTranslucent(GAS_TEXTURE);
    }

    /**
     * Calls gasRenderType first so the texture is registered before its id is handed out.
     */
    public static ResourceLocation gasTexture() {
        gasRenderType();
        return GAS_TEXTURE;
    }

    private GasClientEffects() {}

    private static final class ColumnFrame {
        /**
         * Long.MIN_VALUE never equals a game time, so the first lookup always clears and refills
         * the frame.
         */
        long tick = Long.MIN_VALUE;
        final Map<BlockPos, Float> fill = new HashMap<>();
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.MYTHRIL_TANK.get(), context -> new TankRenderer());
    }

    /**
     * Returns the fraction, from 0 to 1, of this tank block filled with gas. The cache is emptied
     * whenever game time changes. The first tank of a column asked in a tick computes fills for
     * every block of that column, and the rest of the column then reads from the cache.
     */
    private static float tankFill(MythrilTankBlockEntity tank) {
        Level level = tank.getLevel();
        ColumnFrame frame = COLUMNS.computeIfAbsent(level, key -> new ColumnFrame());
        if (frame.tick != level.getGameTime()) {
            frame.tick = level.getGameTime();
            frame.fill.clear();
        }
        // For example, with three stacked tanks, the first to render runs GasColumn.at once and
        // stores three entries, and the other two renderers find theirs already present.
        if (!frame.fill.containsKey(tank.getBlockPos())) {
            GasColumn column = GasColumn.at(level, tank.getBlockPos());
            long amount = column.amount(level);
            for (int i = 0; i < column.blocks().size(); i++) frame.fill.put(column.blocks().get(i), GasFlowVisuals.tankFill(amount, i));
        }
        // A position that is not in its column's block list reads as empty.
        return frame.fill.getOrDefault(tank.getBlockPos(), 0.0F);
    }

    private static final class TankRenderer implements BlockEntityRenderer<MythrilTankBlockEntity> {
        @Override
        public void render(MythrilTankBlockEntity tank, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
            if (tank.getLevel() == null) return;
            float fill = tankFill(tank);
            if (fill <= 0.0F) {
                FIRST_VISIBLE.remove(tank);
                return;
            }
            // The appearance value ramps from 0 to 1 over ten ticks; for example, 5 ticks after
            // first sight with partialTick 0.5, it is 5.5 / 10 = 0.55.
            long firstVisible = FIRST_VISIBLE.computeIfAbsent(tank, key -> tank.getLevel().getGameTime());
            float appearance = Math.clamp((tank.getLevel().getGameTime() - firstVisible + partialTick) / 10.0F, 0.0F, 1.0F);
            var part = tank.getBlockState().getValue(MythrilTankBlock.PART);
            // Only the end pieces of a stack (SINGLE, DOWN, UP) are inset from the floor or roof.
            // Interior pieces span 0 to 1, so stacked boxes touch.
            float bottom = part == MythrilTankBlock.Part.SINGLE || part == MythrilTankBlock.Part.DOWN ? 0.035F : 0.0F;
            float ceiling = part == MythrilTankBlock.Part.SINGLE || part == MythrilTankBlock.Part.UP ? 0.965F : 1.0F;
            int hiddenFaces = 0;
            // The floor face is hidden only when this piece has no floor inset and the tank below
            // is completely full.
            if (bottom == 0.0F && tank.getLevel().getBlockEntity(tank.getBlockPos().below()) instanceof MythrilTankBlockEntity below && tankFill(below) >= 1.0F) hiddenFaces |= 1 << Direction.DOWN.ordinal();
            // A full interior block hides its top when the tank above holds
            // gas, so the stacked volumes read as one column.
            if (ceiling == 1.0F && fill >= 1.0F && tank.getLevel().getBlockEntity(tank.getBlockPos().above()) instanceof MythrilTankBlockEntity above && tankFill(above) > 0.0F) hiddenFaces |= 1 << Direction.UP.ordinal();
            // The gas top is bottom + (ceiling - bottom) · fill; a SINGLE tank at fill 0.5 reaches
            // 0.035 + 0.93 · 0.5 = 0.5. Wrapping the time at 24000 ticks keeps the float offsets
            // precise, at the cost of one jump in the scroll per wrap.
            fog(buffers.getBuffer(gasRenderType()), pose.last(), 0.035F, bottom, 0.035F, 0.965F, bottom + (ceiling - bottom) * fill, 0.965F, tank.getBlockPos(), tank.getLevel().getGameTime() % 24000L + partialTick, appearance, light, hiddenFaces, Direction.UP);
        }
    }

    /**
     * Runs only at the AFTER_BLOCK_ENTITIES stage. Each flow within 64 blocks, in a loaded chunk
     * and inside the frustum is drawn as a core box plus one arm per connected side. The pose
     * starts empty, so positions are translated relative to the camera.
     */
    @SubscribeEvent
    public static void renderPipes(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        Map<BlockPos, GasFlowVisuals.Flow> active = GasFlowVisuals.active(level);
        long tick = level.getGameTime();
        if (active.isEmpty()) return;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(gasRenderType());
        float time = tick % 24000L + event.getPartialTick().getGameTimeDeltaPartialTick(true);
        for (Map.Entry<BlockPos, GasFlowVisuals.Flow> entry : active.entrySet()) {
            BlockPos pos = entry.getKey();
            GasFlowVisuals.Flow flow = entry.getValue();
            // When a flow has no bounds, the plain block box is used for the frustum test.
            if (pos.distToCenterSqr(camera.x, camera.y, camera.z) > 64.0 * 64.0 || !level.hasChunkAt(pos) || !event.getFrustum().isVisible(flow.bounds() == null ? new AABB(pos) : flow.bounds())) continue;
            BlockState state = level.getBlockState(pos);
            // Flow entries whose block is no longer a pipe are skipped.
            if (!(state.getBlock() instanceof MythrilPipeBlock)) continue;
            float opacity = flow.opacity(tick + event.getPartialTick().getGameTimeDeltaPartialTick(true));
            int light = LevelRenderer.getLightColor(level, pos);
            Direction flowDirection = entry.getValue().direction();
            pose.pushPose();
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            int connections = 0;
            // The core box hides every face toward a connected side, where an arm attaches
            // instead.
            for (Direction direction : DIRECTIONS) if (state.getValue(MythrilPipeBlock.CONNECTIONS.get(direction))) connections |= 1 << direction.ordinal();
            float innerMin = 4.0F / 16.0F + PIPE_WALL_CLEARANCE;
            float innerMax = 12.0F / 16.0F - PIPE_WALL_CLEARANCE;
            fog(consumer, pose.last(), innerMin, innerMin, innerMin, innerMax, innerMax, innerMax, pos, time, opacity, light, connections, flowDirection);
            for (Direction direction : DIRECTIONS) {
                if (!state.getValue(MythrilPipeBlock.CONNECTIONS.get(direction))) continue;
                // Each arm keeps the bore's cross-section and spans, along its own axis, from the
                // block edge to the bore face.
                float x0 = innerMin, y0 = innerMin, z0 = innerMin, x1 = innerMax, y1 = innerMax, z1 = innerMax;
                switch (direction) {
                    case NORTH -> { z0 = 0.0F; z1 = innerMin; }
                    case SOUTH -> { z0 = innerMax; z1 = 1.0F; }
                    case WEST -> { x0 = 0.0F; x1 = innerMin; }
                    case EAST -> { x0 = innerMax; x1 = 1.0F; }
                    case DOWN -> { y0 = 0.0F; y1 = innerMin; }
                    case UP -> { y0 = innerMax; y1 = 1.0F; }
                }
                // Both ends of an arm are hidden: one meets the core and the other meets the
                // neighbouring block's arm.
                int openEnds = 1 << direction.ordinal() | 1 << direction.getOpposite().ordinal();
                // The arm facing the flow scrolls outward, and every other arm scrolls toward the
                // core. With flow EAST, the WEST arm also gets EAST and the UP arm gets DOWN.
                Direction branchFlow = direction == flowDirection ? direction : direction.getOpposite();
                fog(consumer, pose.last(), x0, y0, z0, x1, y1, z1, pos, time, opacity, light, openEnds, branchFlow);
            }
            pose.popPose();
        }
        // Flushes the quads buffered for the gas render type in this pass.
        buffers.endBatch(gasRenderType());
    }

    /**
     * Emits one quad for each face of the box [x0,x1]×[y0,y1]×[z0,z1] that is not flagged in
     * hiddenFaces. Texture coordinates are the box coordinates themselves, shifted by time · 0.035
     * · flow step on each axis, so the mist slides along the flow. For example, at time 100 with
     * flow EAST, faces that use x as a texture axis shift by 3.5.
     */
    public static void fog(VertexConsumer out, PoseStack.Pose pose, float x0, float y0, float z0,
                           float x1, float y1, float z1, BlockPos pos, float time, float opacity,
                           int light, int hiddenFaces, Direction flow) {
        // Raises block light to at least GAS_MIN_LIGHT and keeps sky light as given.
        light = LightTexture.pack(Math.max(GAS_MIN_LIGHT, LightTexture.block(light)), LightTexture.sky(light));
        for (int normal = 0; normal < 3; normal++) {
            // The texture axes follow the normal cyclically: x gives (y, z), y gives (z, x), and z
            // gives (x, y).
            int u = (normal + 1) % 3;
            int v = (normal + 2) % 3;
            float n0 = component(normal, x0, y0, z0);
            float n1 = component(normal, x1, y1, z1);
            float u0 = component(u, x0, y0, z0);
            float u1 = component(u, x1, y1, z1);
            float v0 = component(v, x0, y0, z0);
            float v1 = component(v, x1, y1, z1);
            float shiftU = time * 0.035F * component(u, flow.getStepX(), flow.getStepY(), flow.getStepZ());
            float shiftV = time * 0.035F * component(v, flow.getStepX(), flow.getStepY(), flow.getStepZ());
            for (int side = 0; side < 2; side++) {
                Direction face = BOX_FACES[normal * 2 + side];
                // Faces flagged in hiddenFaces are skipped so that adjoining
                // volumes join without a visible seam.
                if ((hiddenFaces & 1 << face.ordinal()) != 0) continue;
                float n = side == 0 ? n0 : n1;
                for (int corner = 0; corner < 4; corner++) {
                    // Winding 0 to 3 maps to the corners (u0,v0), (u1,v0), (u1,v1), (u0,v1). The
                    // low face walks them in reverse (0, 3, 2, 1), so both faces of a pair wind
                    // outward.
                    int winding = side == 0 ? (4 - corner) % 4 : corner;
                    float pu = winding == 1 || winding == 2 ? u1 : u0;
                    float pv = winding >= 2 ? v1 : v0;
                    // Maps the normal, u and v coordinates back to x, y and z using the same
                    // cyclic order as above.
                    float x = normal == 0 ? n : normal == 1 ? pv : pu;
                    float y = normal == 0 ? pu : normal == 1 ? n : pv;
                    float z = normal == 0 ? pv : normal == 1 ? pu : n;
                    float textureU = pu - shiftU;
                    float textureV = pv - shiftV;
                    out.addVertex(pose, x, y, z)
                            .setColor(GAS_RED, GAS_GREEN, GAS_BLUE, opacity * GAS_OPACITY)
                            .setUv(textureU, textureV)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
                }
            }
        }
    }

    private static float component(int axis, float x, float y, float z) {
        return axis == 0 ? x : axis == 1 ? y : z;
    }
}
