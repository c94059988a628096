/*
 * Draws a fire overlay on blocks the server reports as burning from the flamethrower. receive runs
 * on the client thread through enqueueWork and adds, updates or removes a Burn for one position.
 * tick drops burns that are past their end time or whose block state changed. render redraws each
 * visible burning block's model quads with textures from FlamethrowerBurnTextures, then flushes
 * only the render types it used. checkLevel runs at every entry point and clears both the burn map
 * and the texture cache when the client level object changes, so nothing outlives a world.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.gas.FlamethrowerBlockBurn;
import net.mellanex.dwarfstyranny.network.FlamethrowerBlockBurnPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class FlamethrowerBlockBurnRenderer {
    /**
     * All times are client game ticks: started is backdated by the payload's age, ends is now plus
     * remaining, received is when strength last changed, and previous is the opacity shown at that
     * moment.
     */
    private record Burn(BlockState state, long started, long ends, long received, float previous, float strength) {
        /**
         * Moves linearly from previous to strength over 4 ticks after received. For example, with
         * previous 0.2 and strength 0.8, two ticks later blend is 0.5 and opacity is 0.5.
         */
        float opacity(double now) {
            float blend = (float) Math.clamp((now - received) / 4.0, 0.0, 1.0);
            return previous + (strength - previous) * blend;
        }
    }
    private static final Map<BlockPos, Burn> BURNS = new HashMap<>();
    private static ClientLevel lastLevel;

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Generated textures depend on the sprites, so they are dropped on resource reload. The
        // reset is scheduled on the client thread because it releases textures through the
        // TextureManager.
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                Minecraft.getInstance().execute(FlamethrowerBurnTextures::reset));
    }

    private static void checkLevel(ClientLevel level) {
        // Compares by identity, and null counts as a level, so leaving a world also clears the
        // state.
        if (lastLevel != level) {
            BURNS.clear();
            FlamethrowerBurnTextures.reset();
            lastLevel = level;
        }
    }

    public static void receive(FlamethrowerBlockBurnPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // checkLevel runs before the null check so that a disconnect still clears the old
            // burns.
            checkLevel(level);
            if (level == null) return;
            // A zero or negative remaining time is the server's signal to stop the burn at this
            // position.
            if (payload.remaining() <= 0) {
                BURNS.remove(payload.pos());
            } else {
                long now = level.getGameTime();
                // Maps exposure 1 to 0.2 and exposure 12 or more to 0.8, in a straight line; for
                // example, exposure 6.5 gives 0.2 + 0.6 × 0.5 = 0.5.
                float strength = 0.2F + 0.6F * Math.clamp((payload.exposure() - 1) / 11.0F, 0.0F, 1.0F);
                Burn old = BURNS.get(payload.pos());
                // Starting from the old burn's current opacity makes a change in strength fade in
                // instead of jumping.
                BURNS.put(payload.pos(), new Burn(Block.stateById(payload.state()), now - payload.age(),
                        now + payload.remaining(), now, old == null ? strength : old.opacity(now), strength));
            }
        });
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        checkLevel(level);
        // BlockState instances are shared canonical objects, so an identity comparison detects any
        // change to the block at that position.
        if (level != null) BURNS.entrySet().removeIf(entry -> entry.getValue().ends <= level.getGameTime()
                || level.getBlockState(entry.getKey()) != entry.getValue().state);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing only at this stage keeps it to one pass per frame, after block entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        checkLevel(level);
        if (level == null || BURNS.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        if (pose == null) return;
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        HashSet<RenderType> materials = new HashSet<>();
        // One RandomSource is reused and reseeded for each block and side, so model variants come
        // out the same as the world's block.
        RandomSource random = RandomSource.create();

        for (Map.Entry<BlockPos, Burn> entry : BURNS.entrySet()) {
            BlockPos pos = entry.getKey();
            Burn burn = entry.getValue();
            // Skips burns more than 64 blocks away, outside the view frustum, or whose block has
            // changed since the last tick pruned the map.
            if (pos.distToCenterSqr(camera) > 64.0 * 64.0
                    || !event.getFrustum().isVisible(new AABB(pos).inflate(0.5))
                    || level.getBlockState(pos) != burn.state) continue;
            // Adding the partial tick keeps the fades and animation smooth between game ticks.
            double now = level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(true);
            float elapsed = (float) (now - burn.started);
            boolean destructible = burn.state.is(FlamethrowerBlockBurn.BURNABLE);
            // BURNABLE blocks animate from the start of the burn. Other blocks hold at 0 until 20
            // ticks remain, then advance 1.2 per tick: with 10 ticks left, (24 − 10 − 4) × 1.2 =
            // 12, giving progress 1.5.
            float animationElapsed = destructible ? elapsed
                    : Math.max(0.0F, (float) (24.0 - (burn.ends - now)) - 4.0F) * 24.0F / 20.0F;
            float progress = Math.clamp(animationElapsed / 8.0F, 0.0F, 3.0F);
            // departure falls from 1 to 0 over the last 8 ticks and arrival rises from 0 to 1 over
            // the first 4; each is eased with x²(3 − 2x) below. BURNABLE blocks always use full
            // opacity.
            float departure = (float) Math.clamp((burn.ends - now) / 8.0, 0.0, 1.0);
            float arrival = Math.clamp(elapsed / 4.0F, 0.0F, 1.0F);
            float opacity = destructible ? 1.0F : burn.opacity(now) * departure * departure
                    * (3.0F - 2.0F * departure) * arrival * arrival * (3.0F - 2.0F * arrival);
            BakedModel model = minecraft.getBlockRenderer().getBlockModel(burn.state);
            ModelData data = level.getModelDataManager().getAt(pos);
            // Falls back to empty model data when the level has none for this position, so
            // getModelData never receives null.
            data = model.getModelData(level, pos, burn.state, data == null ? ModelData.EMPTY : data);
            Vec3 offset = burn.state.getOffset(level, pos);
            pose.pushPose();
            pose.translate(pos.getX() - camera.x + offset.x, pos.getY() - camera.y + offset.y,
                    pos.getZ() - camera.z + offset.z);
            long seed = burn.state.getSeed(pos);
            random.setSeed(seed);
            for (RenderType layer : model.getRenderTypes(burn.state, random, data)) {
                // Indices 0 to 5 are the six faces and 6 stands for null, which fetches the quads
                // not tied to a face.
                for (int i = 0; i <= 6; i++) {
                    Direction side = i == 6 ? null : Direction.values()[i];
                    random.setSeed(seed);
                    for (BakedQuad quad : model.getQuads(burn.state, side, random, data, layer)) {
                        RenderType material = FlamethrowerBurnTextures.material(quad.getSprite(), progress);
                        // A null material means the textures could not be loaded or the sprite
                        // cache is full, so that quad gets no overlay.
                        if (material == null) continue;
                        materials.add(material);
                        draw(buffers.getBuffer(material), pose.last(), quad, progress, opacity);
                    }
                }
            }
            pose.popPose();
        }
        // Flushes only the render types used this frame so the overlay is drawn now, in this
        // stage.
        materials.forEach(buffers::endBatch);
    }

    /**
     * Re-emits a baked quad's four vertices. stride is the number of ints per vertex; position is
     * read from ints 0 to 2 and the atlas UV from ints 4 and 5. The atlas UV is remapped to 0 to 1
     * within the sprite, because each burn texture is a separate image the size of the sprite:
     * with U0 0.25, U1 0.5 and u 0.375, localU is 0.5. Each vertex is pushed 0.001 outward along
     * the face normal so the overlay does not z-fight with the block. Every vertex is full-bright,
     * with alpha taken from opacity.
     */
    private static void draw(VertexConsumer out, PoseStack.Pose pose, BakedQuad quad, float progress, float opacity) {
        TextureAtlasSprite sprite = quad.getSprite();
        int[] vertices = quad.getVertices();
        int stride = vertices.length / 4;
        Direction normal = quad.getDirection();
        int alpha = Math.round(255.0F * opacity);
        for (int vertex = 0; vertex < 4; vertex++) {
            int i = vertex * stride;
            float u = Float.intBitsToFloat(vertices[i + 4]);
            float v = Float.intBitsToFloat(vertices[i + 5]);
            float localU = (u - sprite.getU0()) / (sprite.getU1() - sprite.getU0());
            float localV = (v - sprite.getV0()) / (sprite.getV1() - sprite.getV0());
            out.addVertex(pose, Float.intBitsToFloat(vertices[i]) + normal.getStepX() * 0.001F,
                            Float.intBitsToFloat(vertices[i + 1]) + normal.getStepY() * 0.001F,
                            Float.intBitsToFloat(vertices[i + 2]) + normal.getStepZ() * 0.001F)
                    .setColor(255, 255, 255, alpha)
                    .setUv(localU, localV)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
        }
    }
}
