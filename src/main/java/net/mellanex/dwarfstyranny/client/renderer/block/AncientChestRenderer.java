/*
 * Draws the ancient chest block entity from a baked entity-model layer, sliding its lid sideways
 * as the chest opens instead of hinging it. The client event bus calls
 * registerBlockEntityRenderers, which binds the constructor to the chest block-entity type. On
 * each frame, render orients the pose stack by the block's FACING. It then has the inner
 * CustomModel place the lid from the entity's openness and push angle, and draws it. One
 * CustomModel instance serves every chest this renderer draws, so the lid is repositioned on each
 * call.
 */
package net.mellanex.dwarfstyranny.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.mellanex.dwarfstyranny.block.AncientChestBlock;
import net.mellanex.dwarfstyranny.block.entity.AncientChestBlockEntity;
import net.mellanex.dwarfstyranny.client.model.ModelAncientChest;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

@EventBusSubscriber(value = Dist.CLIENT)
public class AncientChestRenderer implements BlockEntityRenderer<AncientChestBlockEntity> {

    private final CustomModel model;

    private final ResourceLocation texture;

    AncientChestRenderer(BlockEntityRendererProvider.Context context) {
        // Bakes the chest layer into a part tree; CustomModel finds the Box/Lid child in this
        // tree.
        this.model = new CustomModel(context.bakeLayer(ModelAncientChest.LAYER_LOCATION));
        this.texture = ResourceLocation.parse("dwarfs_tyranny:textures/block/ancient_chest.png");
    }

    @Override
    public void render(AncientChestBlockEntity pBlockEntity, float pPartialTick, PoseStack pPoseStack, MultiBufferSource pBufferSource, int pPackedLight, int pPackedOverlay) {
        pPoseStack.pushPose();
        // Trace model point 0 through the steps: translate(0,-1,0), then the Y rotation, then
        // translate(-0.5,-0.5,0.5) give (-0.5,-1.5,0.5), and this scale turns that into
        // block-relative (0.5,1.5,0.5) with Y pointing down. A model point 24 units (1.5 blocks)
        // down therefore lands on the block floor.
        pPoseStack.scale(-1.0F, -1.0F, 1.0F);
        pPoseStack.translate(-0.5D, -0.5D, 0.5D);
        BlockState blockState = pBlockEntity.getBlockState();
        Direction direction = blockState.getValue(AncientChestBlock.FACING);
        // Turns the model about the vertical line through the block centre; NORTH and any unlisted
        // value leave it unrotated.
        switch (direction) {
            case NORTH:
                break;
            case EAST:
                pPoseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
                break;
            case SOUTH:
                pPoseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                break;
            case WEST:
                pPoseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
                break;
            default:
                break;
        }
        pPoseStack.translate(0.0F, -1.0F, 0.0F);

        // Must run before renderToBuffer so the lid offset belongs to this chest and partial tick,
        // not to the previous chest drawn with the shared model.
        this.model.setupBlockEntityAnim(pBlockEntity, pPartialTick);
        VertexConsumer vertexconsumer = pBufferSource.getBuffer(RenderType.entityCutout(this.texture));
        this.model.renderToBuffer(pPoseStack, vertexconsumer, pPackedLight, pPackedOverlay);
        pPoseStack.popPose();
    }

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(DwarfsTyrannyModBlockEntities.ANCIENTCHEST.get(), AncientChestRenderer::new);
    }

    private final static class CustomModel extends ModelAncientChest {

        private final ModelPart root, lid;
        /**
         * Baked lid position, captured once so each frame's offset is added to it rather than to
         * the last frame's value.
         */
        private final float baseLidX, baseLidZ;

        /// How far the lid is offset (move) from the base model
        private final static float PUSH_DISTANCE = 5f;

        public CustomModel(ModelPart root) {
            super(root);
            this.root = root;
            this.lid = root.getChild("Box").getChild("Lid");
            this.baseLidX = this.lid.x;
            this.baseLidZ = this.lid.z;
        }

        public void setupBlockEntityAnim(AncientChestBlockEntity pBlockEntity, float pPartialTick) {
            // Restores every part to its baked pose so nothing set for an earlier chest carries
            // over.
            this.root.getAllParts().forEach(ModelPart::resetPose);
            float openness = pBlockEntity.getOpenness(pPartialTick);

            // Unit vector of the push angle in world X/Z; Math.cos and Math.sin read the angle as
            // radians.
            double pushX = Math.cos(pBlockEntity.getPushAngle());
            double pushZ = Math.sin(pBlockEntity.getPushAngle());
            double modelOffsetX, modelOffsetZ;

            // Account for the block model's rotation
            switch (pBlockEntity.getBlockState().getValue(AncientChestBlock.FACING)) {
                // Maps the world push direction into model space, undoing both the facing rotation
                // and the X mirror applied in render. For example, NORTH with push angle 0 gives
                // pushX 1, so modelOffsetX is -1.
                case NORTH:
                    modelOffsetX = -pushX; modelOffsetZ = pushZ; break;
                case EAST:
                    modelOffsetX = -pushZ; modelOffsetZ = -pushX; break;
                case SOUTH:
                    modelOffsetX = pushX; modelOffsetZ = -pushZ; break;
                case WEST:
                    modelOffsetX = pushZ; modelOffsetZ = pushX; break;
                default:
                    modelOffsetX = -pushX; modelOffsetZ = pushZ; break;
            }

            // Slides the lid up to PUSH_DISTANCE model units. In the NORTH example at openness 1,
            // lid.x becomes baseLidX - 5; at openness 0 the lid stays at its baked spot.
            this.lid.x = baseLidX + ((float) modelOffsetX) * PUSH_DISTANCE * openness;
            this.lid.z = baseLidZ + ((float) modelOffsetZ) * PUSH_DISTANCE * openness;
        }
    }
}
