/*
 * Renders the skeleton king dwarf at 90% size with a fixed texture, posing it through an inner
 * HierarchicalModel used for its animation helpers. Each frame every part is reset; while spawning
 * only the spawn clip plays, otherwise idle and walk are applied and then attack, smash and
 * summon, which layer on top.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonKingDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfKingEntity;

public class SkeletonDwarfKingRenderer extends MobRenderer<SkeletonDwarfKingEntity, ModelSkeletonKingDwarf<SkeletonDwarfKingEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/skeleton_king_dwarf.png");

    public SkeletonDwarfKingRenderer(EntityRendererProvider.Context context) {
        super(context, new AnimatedModel(context.bakeLayer(ModelSkeletonKingDwarf.LAYER_LOCATION)), 0.5F);
    }

    @Override
    protected void scale(SkeletonDwarfKingEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(0.9F, 0.9F, 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(SkeletonDwarfKingEntity entity) {
        return TEXTURE;
    }

    private static final class AnimatedModel extends ModelSkeletonKingDwarf<SkeletonDwarfKingEntity> {

        private final ModelPart root;

        /**
         * The helper reads AnimatedModel.this.root only when called, so it works on the rendered
         * parts even though it is created before root is assigned.
         */
        private final HierarchicalModel<SkeletonDwarfKingEntity> animator = new HierarchicalModel<>() {

            @Override
            public ModelPart root() {
                return AnimatedModel.this.root;
            }

            @Override
            public void setupAnim(SkeletonDwarfKingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                // Every part returns to its default pose first, so keyframes from the previous
                // frame do not accumulate.
                AnimatedModel.this.root.getAllParts().forEach(ModelPart::resetPose);

                // The early return keeps idle, walk and the combat clips from mixing into the
                // spawn animation.
                if (entity.isSpawning()) {
                    this.animate(entity.spawnAnimationState, VillagerDwarfAnimation.Spawn, ageInTicks, 1F);
                    return;
                }

                this.animate(entity.idleAnimationState, VillagerDwarfAnimation.Idle, ageInTicks, 1F);
                // Walk weight is limbSwingAmount times 4, capped at 1; a limbSwingAmount of 0.25
                // already gives full strength.
                this.animateWalk(VillagerDwarfAnimation.Walk, limbSwing, limbSwingAmount, 4F, 4F);

                // Each of these three plays only while its animation state is started, and because
                // it is applied after idle and walk, it adds onto that base motion.
                this.animate(entity.attackAnimationState, VillagerDwarfAnimation.Attack, ageInTicks, 1F);
                this.animate(entity.smashAnimationState, VillagerDwarfAnimation.Smash, ageInTicks, 1F);
                this.animate(entity.summonAnimationState, VillagerDwarfAnimation.Summon, ageInTicks, 1F);
            }
        };

        public AnimatedModel(ModelPart root) {
            super(root);
            this.root = root;
        }

        @Override
        public void setupAnim(SkeletonDwarfKingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }

    }
}
