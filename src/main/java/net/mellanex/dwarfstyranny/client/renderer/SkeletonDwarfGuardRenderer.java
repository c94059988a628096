/*
 * Draws the skeleton guard dwarf as a mob at 0.9 scale with a fixed texture and a held item in its
 * right hand. The model subclass combines idle/walk, spawn and attack clips in the shared
 * animation controller. It also supplies the arm transform the held-item layer draws from. The
 * spawn clip is timed from a start tick stored on the entity.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelSkeletonGuardDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.SkeletonDwarfGuardEntity;

public class SkeletonDwarfGuardRenderer extends MobRenderer<SkeletonDwarfGuardEntity, ModelSkeletonGuardDwarf<SkeletonDwarfGuardEntity>> {
	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/skeleton_guard_dwarf.png");

	public SkeletonDwarfGuardRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelSkeletonGuardDwarf.LAYER_LOCATION)), 0.5f);
		addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), HumanoidArm.RIGHT, 4f / 64f, -4f / 64f, 0.125f, -0.625f, false));
	}

	@Override
	protected void scale(SkeletonDwarfGuardEntity entity, PoseStack poseStack, float partialTickTime) {
		poseStack.scale(0.9f, 0.9f, 0.9f);
	}

	@Override
	public ResourceLocation getTextureLocation(SkeletonDwarfGuardEntity entity) {
		return ENTITY_TEXTURE;
	}

	private static final class AnimatedModel extends ModelSkeletonGuardDwarf<SkeletonDwarfGuardEntity> implements DwarfHandModel {
		private final ModelPart dwarf;
		private final ModelPart torso;
		private final ModelPart rightArm;
		private final DwarfAnimationController<SkeletonDwarfGuardEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			this.dwarf = root.getChild("Dwarf");
			this.torso = this.dwarf.getChild("Torso");
			this.rightArm = this.torso.getChild("right_arm");
			this.animator = new DwarfAnimationController<SkeletonDwarfGuardEntity>(root, VillagerDwarfAnimation.Idle, VillagerDwarfAnimation.Walk, entity -> entity.idleAnimationState).withSpawn((entity, ageInTicks) -> {
				// A negative start tick means no spawn was recorded, so the clip is off.
				int startTick = entity.getSpawnAnimationStartTick();
				if (startTick < 0) return false;
				// The clip length is converted from seconds to ticks at 20 per second; a 2-second
				// clip started at tick 100 plays while ageInTicks is below 140, so 139.5 still
				// plays and 140 stops.
				float duration = VillagerDwarfAnimation.Spawn.lengthInSeconds() * 20f;
				return ageInTicks - startTick < duration;
			}, entity -> entity.spawnAnimationState, VillagerDwarfAnimation.Spawn).withAttack(entity -> entity.attackAnimationState, VillagerDwarfAnimation.Attack);
		}

		@Override
		public void translateToHand(PoseStack poseStack, HumanoidArm hand) {
			// The hand argument is not consulted; the item is always placed on the right arm via
			// the dwarf, torso and arm chain.
			this.dwarf.translateAndRotate(poseStack);
			this.torso.translateAndRotate(poseStack);
			this.rightArm.translateAndRotate(poseStack);
		}

		@Override
		public void setupAnim(SkeletonDwarfGuardEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// The controller runs before the base setupAnim, so the base model's own changes apply
			// on top of the animated pose.
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		}
	}
}
