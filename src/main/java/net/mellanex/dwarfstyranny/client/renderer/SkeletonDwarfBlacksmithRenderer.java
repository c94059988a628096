/*
 * Draws the skeleton blacksmith dwarf as a mob at 0.9 scale with one fixed texture and no extra
 * layers. The model subclass builds an animation controller with idle and walk clips, a spawn clip
 * and an attack clip. Each frame it runs the controller's pose before the base model's own
 * setupAnim.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonBlacksmithDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfBlacksmithEntity;

public class SkeletonDwarfBlacksmithRenderer extends MobRenderer<SkeletonDwarfBlacksmithEntity, ModelSkeletonBlacksmithDwarf<SkeletonDwarfBlacksmithEntity>> {
	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/skeleton_blacksmith_dwarf.png");

	public SkeletonDwarfBlacksmithRenderer(EntityRendererProvider.Context context) {
		// The last argument is the shadow radius, half a block.
		super(context, new AnimatedModel(context.bakeLayer(ModelSkeletonBlacksmithDwarf.LAYER_LOCATION)), 0.5f);
	}

	@Override
	protected void scale(SkeletonDwarfBlacksmithEntity entity, PoseStack poseStack, float partialTickTime) {
		poseStack.scale(0.9f, 0.9f, 0.9f);
	}

	@Override
	public ResourceLocation getTextureLocation(SkeletonDwarfBlacksmithEntity entity) {
		return ENTITY_TEXTURE;
	}

	private static final class AnimatedModel extends ModelSkeletonBlacksmithDwarf<SkeletonDwarfBlacksmithEntity> {
		private final DwarfAnimationController<SkeletonDwarfBlacksmithEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			// Idle and walk follow idleAnimationState. The spawn clip plays while
			// isSpawnAnimationPlaying is true, and attack is driven by attackAnimationState.
			this.animator = new DwarfAnimationController<SkeletonDwarfBlacksmithEntity>(root, VillagerDwarfAnimation.Idle, VillagerDwarfAnimation.Walk, entity -> entity.idleAnimationState).withSpawn((entity, ageInTicks) -> entity.isSpawnAnimationPlaying(), entity -> entity.animationStateSpawn, VillagerDwarfAnimation.Spawn).withAttack(entity -> entity.attackAnimationState, VillagerDwarfAnimation.Attack);
		}

		@Override
		public void setupAnim(SkeletonDwarfBlacksmithEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// Calling the controller first means anything the base model's setupAnim sets on the
			// parts lands after the keyframe poses.
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		}
	}
}
