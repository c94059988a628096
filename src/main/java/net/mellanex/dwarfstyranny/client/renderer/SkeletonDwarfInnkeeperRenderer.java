/*
 * Renders the skeleton innkeeper dwarf at 90% size with one texture, posing it through a shared
 * animation controller and swelling its barrel as the entity's fuse progresses. The nested model
 * finds the barrel part by reflection once, then each frame applies the controller, the base pose
 * and finally the barrel scale. A render layer reads the same fuse progress and, on alternating
 * tenths of it, draws the barrel again with a white overlay by hiding every other part for a
 * single render call.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonInnkeeperDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.InnkeeperDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfInnkeeperEntity;

public class SkeletonDwarfInnkeeperRenderer extends MobRenderer<SkeletonDwarfInnkeeperEntity, ModelSkeletonInnkeeperDwarf<SkeletonDwarfInnkeeperEntity>> {

    private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/skeleton_innkeeper_dwarf.png");

    public SkeletonDwarfInnkeeperRenderer(EntityRendererProvider.Context context) {
        super(context, new AnimatedModel(context.bakeLayer(ModelSkeletonInnkeeperDwarf.LAYER_LOCATION)), 0.5F);
        this.addLayer(new BarrelFlashLayer(this));
    }

    @Override
    protected void scale(SkeletonDwarfInnkeeperEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(0.9F, 0.9F, 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(SkeletonDwarfInnkeeperEntity entity) {
        return ENTITY_TEXTURE;
    }

    private static final class AnimatedModel extends ModelSkeletonInnkeeperDwarf<SkeletonDwarfInnkeeperEntity> {

        private final ModelPart root;
        private final ModelPart barrel;
        private final DwarfAnimationController<SkeletonDwarfInnkeeperEntity> animator;

        private AnimatedModel(ModelPart root) {
            super(root);
            this.root = root;
            // This must run after super(root), because the reflected field is read from this
            // instance. A model without a barrel fails here at construction rather than mid-frame.
            this.barrel = this.findBarrelPart();
            this.animator = new DwarfAnimationController<SkeletonDwarfInnkeeperEntity>(root,
                    InnkeeperDwarfAnimation.Idle,
                    InnkeeperDwarfAnimation.Walk,
                    entity -> entity.idleAnimationState)
                    .withSpawn((entity, ageInTicks) -> entity.isSpawnAnimationPlaying(),
                            entity -> entity.animationStateSpawn,
                            InnkeeperDwarfAnimation.Spawn);
        }

        @Override
        public void setupAnim(SkeletonDwarfInnkeeperEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // The controller poses the parts and then the base model's setupAnim runs; the barrel
            // scale is written after both, so it is the final value used.
            this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

            // This is the fraction of the current tick, held to [0, 1]; ageInTicks 120.4 with
            // tickCount 120 gives 0.4.
            float partialTick = Mth.clamp(ageInTicks - entity.tickCount, 0.0F, 1.0F);
            float fuseProgress = entity.getFuseProgress(partialTick);

            if (fuseProgress <= 0.0F) {
                return;
            }

            // This is an oscillation around 1 of at most 1% that grows with progress; at 0.5,
            // sin(50) is about -0.26, giving a wobble of about 0.9987.
            float wobble = 1.0F + Mth.sin(fuseProgress * 100.0F) * fuseProgress * 0.01F;

            // Squaring twice makes swell the fourth power of progress: 0.5 gives 0.0625 and 1
            // gives 1.
            float swell = Mth.clamp(fuseProgress, 0.0F, 1.0F);
            swell *= swell;
            swell *= swell;

            // Wobble multiplies the width and divides the height; at progress 1 the barrel reaches
            // about 1.4 times its width and 1.1 times its height.
            float horizontalScale = (1.0F + swell * 0.4F) * wobble;
            float verticalScale = (1.0F + swell * 0.1F) / wobble;

            this.barrel.xScale = horizontalScale;
            this.barrel.yScale = verticalScale;
            this.barrel.zScale = horizontalScale;
        }

        // Looks up the model's "barrel" part by reflection, walking up the class hierarchy.
        private ModelPart findBarrelPart() {
            // The search starts at ModelSkeletonInnkeeperDwarf rather than the runtime class. It
            // matches the name ignoring case on any field whose type is a ModelPart, and skips a
            // match whose value is null.
            Class<?> currentClass = ModelSkeletonInnkeeperDwarf.class;

            while (currentClass != null) {
                for (Field field : currentClass.getDeclaredFields()) {
                    if (ModelPart.class.isAssignableFrom(field.getType()) && field.getName().equalsIgnoreCase("barrel")) {
                        try {
                            field.setAccessible(true);
                            Object value = field.get(this);
                            if (value instanceof ModelPart part) {
                                return part;
                            }
                        } catch (IllegalAccessException exception) {
                            throw new IllegalStateException("Impossible d'accéder au groupe 'barrel' du modèle.", exception);
                        }
                    }
                }
                currentClass = currentClass.getSuperclass();
            }

            throw new IllegalStateException("Le modèle SkeletonDwarfInnkeeper ne contient pas de ModelPart nommé 'barrel'.");
        }

        /**
         * The root is still rendered so the barrel keeps the placement its parent parts give it,
         * while skipDraw stops every other part's own cubes from being drawn.
         */
        private void renderOnlyBarrel(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
            // The parts are listed once, root included, so the saved flags stay index-aligned with
            // the parts they are restored to.
            List<ModelPart> allParts = this.root.getAllParts().toList();
            boolean[] previousSkipDraw = new boolean[allParts.size()];

            for (int i = 0; i < allParts.size(); i++) {
                ModelPart part = allParts.get(i);
                previousSkipDraw[i] = part.skipDraw;
                part.skipDraw = true;
            }

            try {
                this.barrel.getAllParts().forEach(part -> part.skipDraw = false);
                this.root.render(poseStack, vertexConsumer, packedLight, packedOverlay);
            } finally {
                for (int i = 0; i < allParts.size(); i++) {
                    allParts.get(i).skipDraw = previousSkipDraw[i];
                }
            }
        }
    }

    private static final class BarrelFlashLayer extends RenderLayer<SkeletonDwarfInnkeeperEntity, ModelSkeletonInnkeeperDwarf<SkeletonDwarfInnkeeperEntity>> {

        private BarrelFlashLayer(RenderLayerParent<SkeletonDwarfInnkeeperEntity, ModelSkeletonInnkeeperDwarf<SkeletonDwarfInnkeeperEntity>> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, SkeletonDwarfInnkeeperEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!entity.isFusing()) {
                return;
            }

            float fuseProgress = entity.getFuseProgress(partialTick);
            // Progress is counted in tenths and the barrel is drawn only on odd steps: 0.35 gives
            // step 3 and flashes, while 0.42 gives step 4 and does not.
            int flashStep = (int) (fuseProgress * 10.0F);

            if ((flashStep & 1) == 0) {
                return;
            }

            // Drawing the barrel alone needs AnimatedModel; with any other parent model this layer
            // draws nothing.
            if (!(this.getParentModel() instanceof AnimatedModel model)) {
                return;
            }

            // Overlay strength is at least 0.5, so early flashes are as white as those at half
            // progress.
            float whiteIntensity = Mth.clamp(fuseProgress, 0.5F, 1.0F);
            int overlay = LivingEntityRenderer.getOverlayCoords(entity, whiteIntensity);
            VertexConsumer vertexConsumer = bufferSource.getBuffer(
                    RenderType.entityCutoutNoCull(SkeletonDwarfInnkeeperRenderer.ENTITY_TEXTURE));

            model.renderOnlyBarrel(poseStack, vertexConsumer, packedLight, overlay);
        }
    }
}
