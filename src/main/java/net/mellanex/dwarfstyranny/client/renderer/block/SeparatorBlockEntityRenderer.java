/*
 * Draws the separator's plateau model and its stored ingredient each frame, built up as one
 * stacked pose. The pose first turns about the block centre by the FACING property, then bobs
 * slightly from strike or success feedback, then spins about the plateau pivot by the block
 * entity's render angle. render reads the block state and block entity, picks the lit or unlit
 * baked model, and hands that one pose to renderPlateau and renderIngredient, so the ingredient
 * turns, bobs and spins with the plateau. The pose is pushed before drawing and popped after,
 * which leaves the caller's stack unchanged.
 */
package net.mellanex.dwarfstyranny.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.mellanex.dwarfstyranny.block.SeparatorBlock;
import net.mellanex.dwarfstyranny.block.entity.SeparatorBlockEntity;
import net.mellanex.dwarfstyranny.client.SeparatorClientEvents;

/**
 * Renders the separator plateau model, turned with the block's facing and spun by the block
 * entity's render angle, with the stored ingredient on top.
 */
public class SeparatorBlockEntityRenderer implements BlockEntityRenderer<SeparatorBlockEntity> {
    /** Block-local pivot of the plateau spin. */
    private static final double PIVOT_X = 0.5D;
    /**
     * Z of the spin pivot. X stays centred at PIVOT_X, so the plateau spins about a point slightly
     * off the block centre along Z.
     */
    private static final double PIVOT_Z = 0.5625D;
    /**
     * Resting height of the ingredient above the block's bottom face, before the powered pulse and
     * the extra lift that 3D item models get.
     */
    private static final double ITEM_Y = 0.28125D;
    /** Strike feedback swing relative to the steady angle, in degrees. */
    private static final float STRIKE_SWING_DEGREES = 7.0F;

    public SeparatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // Everything needed is pulled from the BlockEntity and the block model set at render time.
    }

    @Override
    public void render(SeparatorBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.getInstance();
        BlockState state = blockEntity.getBlockState();
        // A missing LIT or FACING property falls back to unlit and NORTH, which gives a facing
        // rotation of 0 degrees below.
        boolean on = state.hasProperty(SeparatorBlock.LIT) && state.getValue(SeparatorBlock.LIT);
        Direction facing = state.hasProperty(SeparatorBlock.FACING)
                ? state.getValue(SeparatorBlock.FACING) : Direction.NORTH;

        float blockYRotation = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        float rotation = blockEntity.getRenderAngle(partialTick);
        float strikeFeedback = blockEntity.getEarlyFeedback(partialTick);
        float successFeedback = blockEntity.getSuccessFeedback(partialTick);
        // The strike swing runs two full sine cycles as the feedback falls from 1 to 0, and its
        // size shrinks with the feedback. At 0.875 the phase is 0.125 * 4π = π/2, so the offset is
        // 1 * 0.875 * 7 = 6.125 degrees.
        if (strikeFeedback > 0.0F) {
            float progress = (1.0F - strikeFeedback) * Mth.PI * 4.0F;
            rotation += Mth.sin(progress) * strikeFeedback * STRIKE_SWING_DEGREES;
        }

        BakedModel plateauModel = minecraft.getModelManager().getModel(
                on ? SeparatorClientEvents.PLATEAU_ON : SeparatorClientEvents.PLATEAU_OFF);

        poseStack.pushPose();
        // Translating to the block centre, rotating and translating back makes the facing turn
        // happen about the block's vertical centre line instead of its corner.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(blockYRotation));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
        // Strike feedback takes precedence over success. A strike dips the plateau by up to 0.012
        // blocks and a success lifts it by up to 0.008, each peaking at feedback 0.5, where
        // sin(π/2) is 1.
        if (strikeFeedback > 0.0F) {
            float settle = (1.0F - strikeFeedback) * Mth.PI;
            poseStack.translate(0.0D, -Mth.sin(settle) * 0.012D, 0.0D);
        } else if (successFeedback > 0.0F) {
            float settle = (1.0F - successFeedback) * Mth.PI;
            poseStack.translate(0.0D, Mth.sin(settle) * 0.008D, 0.0D);
        }
        // Spin the plateau about its pivot.
        poseStack.translate(PIVOT_X, 0.0D, PIVOT_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-PIVOT_X, 0.0D, -PIVOT_Z);
        renderPlateau(minecraft, plateauModel, state, poseStack, bufferSource, packedLight, packedOverlay);
        // Drawn after the spin and inside the same pushed pose, so the ingredient follows the
        // plateau's facing, bob and spin.
        renderIngredient(minecraft, blockEntity.getIngredient(), poseStack,
                bufferSource, packedLight, on, partialTick);
        poseStack.popPose();
    }

    /**
     * Draws the plateau model with {@link ModelBlockRenderer} using the current pose.
     */
    private static void renderPlateau(Minecraft minecraft, BakedModel model, BlockState state,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ModelBlockRenderer modelRenderer = minecraft.getBlockRenderer().getModelRenderer();
        // The cutout layer is used both for the buffer and for the render type passed to the model
        // renderer, with a white tint (1, 1, 1) and no model data.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.cutout());
        modelRenderer.renderModel(poseStack.last(), consumer, state, model,
                1.0F, 1.0F, 1.0F, packedLight, packedOverlay, ModelData.EMPTY, RenderType.cutout());
    }

    private static void renderIngredient(Minecraft minecraft, ItemStack ingredient,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, boolean powered,
            float partialTick) {
        // An empty stack returns before any push, so there is nothing to pop.
        if (ingredient.isEmpty()) {
            return;
        }

        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        BakedModel model = itemRenderer.getModel(ingredient, minecraft.level, null, 0);
        poseStack.pushPose();
        float pulse = 0.0F;
        // pulse swings between 0 and 1 from game time plus partial tick, advancing 0.9 radians per
        // tick. It stays 0 when the block is unpowered or there is no client level.
        if (powered && minecraft.level != null) {
            pulse = 0.5F + 0.5F * Mth.sin((minecraft.level.getGameTime() + partialTick) * 0.9F);
        }
        // Height is ITEM_Y, plus up to 0.010 from the pulse, plus 0.15625 for 3D models. For
        // example, a powered 3D item at pulse 1 sits at 0.28125 + 0.01 + 0.15625 = 0.4475.
        poseStack.translate(0.5D, ITEM_Y + pulse * 0.010D + (model.isGui3d() ? 0.15625D : 0.0D), PIVOT_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        if (powered) {
            // The powered scale (up to 1.035 at pulse 1) multiplies with the per-kind scale below,
            // so a flat item reaches about 0.42 * 1.035 ≈ 0.435.
            float scale = 1.0F + pulse * 0.035F;
            poseStack.scale(scale, scale, scale);
        }
        // Flat item models are laid down by tipping them 90 degrees about X, nudged slightly along
        // their new Z, then shrunk to 0.42. 3D models stay upright at 0.60.
        if (!model.isGui3d()) {
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.translate(0.0D, 0.0D, -0.015D);
            poseStack.scale(0.42F, 0.42F, 0.42F);
        } else {
            poseStack.scale(0.60F, 0.60F, 0.60F);
        }
        itemRenderer.render(ingredient, ItemDisplayContext.FIXED, false, poseStack,
                bufferSource, packedLight, OverlayTexture.NO_OVERLAY, model);
        poseStack.popPose();
    }
}
