/*
 * Renders the skeleton villager dwarf at 90% size with a fixed texture, posing it through an inner
 * HierarchicalModel used for its animation helpers. Each frame every part is reset; while spawning
 * only the spawn clip plays, otherwise idle, walk and attack are applied in that order.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonVillagerDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfVillagerEntity;

public class SkeletonDwarfVillagerRenderer extends MobRenderer<SkeletonDwarfVillagerEntity, ModelSkeletonVillagerDwarf<SkeletonDwarfVillagerEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/skeleton_villager_dwarf.png");

    public SkeletonDwarfVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new AnimatedModel(context.bakeLayer(ModelSkeletonVillagerDwarf.LAYER_LOCATION)), 0.5F);
    }

    @Override
    protected void scale(SkeletonDwarfVillagerEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(0.9F, 0.9F, 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(SkeletonDwarfVillagerEntity entity) {
        return TEXTURE;
    }

    private static final class AnimatedModel extends ModelSkeletonVillagerDwarf<SkeletonDwarfVillagerEntity> {

        private final ModelPart root;

        /**
         * root() defers to the outer field at call time, so the helper animates the same parts
         * this model renders, even though the field is assigned after this initializer runs.
         */
        private final HierarchicalModel<SkeletonDwarfVillagerEntity> animator = new HierarchicalModel<>() {
            @Override
            public ModelPart root() {
                return AnimatedModel.this.root;
            }

            @Override
            public void setupAnim(SkeletonDwarfVillagerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                // This reset keeps each frame's keyframes from stacking on the last frame's pose.
                AnimatedModel.this.root.getAllParts().forEach(ModelPart::resetPose);

                // During spawning the spawn clip is the only animation applied.
                if (entity.isSpawning()) {
                    this.animate(entity.spawnAnimationState, VillagerDwarfAnimation.Spawn, ageInTicks, 1F);
                    return;
                }

                this.animate(entity.idleAnimationState, VillagerDwarfAnimation.Idle, ageInTicks, 1F);
                // Walk weight is limbSwingAmount times 4, capped at 1, so 0.1 gives 0.4.
                this.animateWalk(VillagerDwarfAnimation.Walk, limbSwing, limbSwingAmount, 4F, 4F);
                // Attack plays only while its state is started, and it is applied last so it adds
                // onto idle and walk.
                this.animate(entity.attackAnimationState, VillagerDwarfAnimation.Attack, ageInTicks, 1F);
            }
        };

        public AnimatedModel(ModelPart root) {
            super(root);
            this.root = root;
        }

        @Override
        public void setupAnim(SkeletonDwarfVillagerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }
}
