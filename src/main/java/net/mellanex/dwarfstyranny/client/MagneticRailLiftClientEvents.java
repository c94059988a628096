/*
 * Each frame after entities, scans rendered, living minecarts that are off vanilla rails.
 * findRailAnchor looks for the best magnetic rail near each one. Where a rail is found, the
 * platform takes its horizontal centre and rotation from the rail and its height from the cart's
 * interpolated position. It is drawn through MagneticRailPlatformRenderer into one shared cutout
 * buffer, which is flushed once only if something was drawn.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.mellanex.dwarfstyranny.block.MagneticRailBlock;
import net.mellanex.dwarfstyranny.client.renderer.block.MagneticRailPlatformRenderer;

/**
 * Client-side rendering of the Magnetic Rail platform.
 *
 * <p>For every living minecart that is not on regular rails but close to a
 * Magnetic Rail block, the platform model is drawn at the rail's position,
 * rotated to the rail's facing and at the cart's height.</p>
 */
@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class MagneticRailLiftClientEvents {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "dwarfs_tyranny",
            "textures/entities/magnetic_rail_lift.png"
    );

    /** Vertical offset of the platform relative to the minecart position. */
    private static final double PLATFORM_Y_OFFSET = -0.08D;

    /** Horizontal offset of the platform along the rail's facing. */
    private static final double PLATFORM_OUTWARD_OFFSET = 0.0D;

    /**
     * Holds only static event handlers and is never constructed.
     */
    private MagneticRailLiftClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        if (poseStack == null) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        // The same partial tick the cart is interpolated with, so platform height matches the
        // drawn cart.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);

        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        // No-cull keeps the platform's faces visible from below as well as from above.
        RenderType renderType = RenderType.entityCutoutNoCull(TEXTURE);
        VertexConsumer consumer = bufferSource.getBuffer(renderType);
        boolean rendered = false;

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof AbstractMinecart cart) || !cart.isAlive() || cart.isOnRails()) {
                continue;
            }

            Vec3 cartPos = cart.getPosition(partialTick);
            RailAnchor rail = findRailAnchor(level, cartPos);
            if (rail == null) {
                continue;
            }

            // With the outward offset at 0.0 the platform sits on the rail block's centre; a
            // non-zero value would shift it along the facing.
            double renderX = rail.pos.getX() + 0.5D + rail.facing.getStepX() * PLATFORM_OUTWARD_OFFSET;
            double renderZ = rail.pos.getZ() + 0.5D + rail.facing.getStepZ() * PLATFORM_OUTWARD_OFFSET;
            double renderY = cartPos.y + PLATFORM_Y_OFFSET;

            poseStack.pushPose();

            // The event's pose is camera-relative, so world positions are offset by the camera.
            poseStack.translate(renderX - camera.x, renderY - camera.y, renderZ - camera.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(-rail.facing.toYRot()));

            // Light is sampled at the platform's own block, not at the cart's.
            BlockPos lightPos = BlockPos.containing(renderX, renderY, renderZ);
            int packedLight = LevelRenderer.getLightColor(level, lightPos);

            MagneticRailPlatformRenderer.render(poseStack, consumer, packedLight);

            poseStack.popPose();
            rendered = true;
        }

        // The buffer is fetched regardless, but it is flushed only when at least one platform was
        // drawn.
        if (rendered) {
            bufferSource.endBatch(renderType);
        }
    }

    /**
     * Searches a 5×7×5 box (175 blocks). A rail counts only within squared horizontal distance
     * 0.35 of its centre and 2.5 vertically of its bottom face. Score weights horizontal error
     * sixfold: dx 0.3 with a rail 1 below gives 0.54 + 1 = 1.54. The lowest score wins, and with
     * strict < the first one scanned wins ties.
     */
    private static RailAnchor findRailAnchor(ClientLevel level, Vec3 cartPos) {
        BlockPos base = BlockPos.containing(cartPos);
        BlockPos best = null;
        Direction bestFacing = null;
        double bestScore = Double.MAX_VALUE;

        for (int y = -3; y <= 3; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos pos = base.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!(state.getBlock() instanceof MagneticRailBlock)) {
                        continue;
                    }

                    Direction facing = state.getValue(MagneticRailBlock.FACING);
                    double railX = pos.getX() + 0.5D;
                    double railZ = pos.getZ() + 0.5D;
                    double dx = cartPos.x - railX;
                    double dz = cartPos.z - railZ;
                    double horizontalDistSq = dx * dx + dz * dz;
                    double verticalDiff = Math.abs(cartPos.y - pos.getY());

                    if (horizontalDistSq > 0.35D || verticalDiff > 2.5D) {
                        continue;
                    }

                    double score = horizontalDistSq * 6.0D + verticalDiff;
                    if (score < bestScore) {
                        best = pos;
                        bestFacing = facing;
                        bestScore = score;
                    }
                }
            }
        }

        return best == null ? null : new RailAnchor(best, bestFacing);
    }

    private record RailAnchor(BlockPos pos, Direction facing) {
    }

}
