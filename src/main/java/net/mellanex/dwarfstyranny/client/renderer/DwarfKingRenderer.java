/*
 * Renders the king dwarf at 90% size, with a held-item layer forced to the right hand. There is no
 * variant layer: getTextureLocation picks the whole texture directly from the variant number,
 * clamped to 1 through 4. The inner model runs idle, walk, an idle break, an attack and a smash
 * overlay through a DwarfAnimationController. Its callback only turns the head, converting the
 * look angles to radians, instead of running the base model's setupAnim.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelKingDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfKingEntity;

public class DwarfKingRenderer extends MobRenderer<DwarfKingEntity, ModelKingDwarf<DwarfKingEntity>> {

	/**
	 * Ordered black, blond, red, white, and indexed from a 1-based variant number.
	 */
	private static final ResourceLocation[] TEXTURES = {
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/king_dwarf_1_4_black.png"),
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/king_dwarf_1_4_blond.png"),
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/king_dwarf_1_4_red.png"),
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/king_dwarf_1_4_white.png")
	};

	public DwarfKingRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelKingDwarf.LAYER_LOCATION)), 0.5F);
		// Right-hand items shift by 0.15 on X and left-hand items by -0.15; off-hand items are
		// drawn.
		this.addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), HumanoidArm.RIGHT, 0.15F, -0.15F, 0.125F, -0.625F, true));
	}

	@Override
	protected void scale(DwarfKingEntity entity, PoseStack stack, float partialTick) {
		stack.scale(0.90F, 0.90F, 0.90F);
	}

	@Override
	public ResourceLocation getTextureLocation(DwarfKingEntity entity) {
		// Clamping keeps the index in 0 to 3: variant 0 clamps to 1 (black), 2 gives index 1
		// (blond), and 9 clamps to 4 (white).
		return TEXTURES[Mth.clamp(entity.getTextureVariant(), 1, 4) - 1];
	}

	private static final class AnimatedModel extends ModelKingDwarf<DwarfKingEntity> implements DwarfHandModel {
		private final DwarfAnimationController<DwarfKingEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			// The attack and smash states are read from the king entity each frame.
			this.animator = new DwarfAnimationController<DwarfKingEntity>(
					root,
					VillagerDwarfAnimation.Idle,
					VillagerDwarfAnimation.Walk,
					king -> king.idleAnimationState
			).withIdleBreaks(VillagerDwarfAnimation.Idle_Break_King_1)
					.withAttack(king -> king.attackAnimationState, VillagerDwarfAnimation.Attack)
					.addOverlay(king -> king.smashAnimationState, VillagerDwarfAnimation.Smash);
		}

		@Override
		public void translateToHand(PoseStack stack, HumanoidArm side) {
			// Parent parts are applied first so the stack ends in the chosen arm's frame.
			Dwarf.translateAndRotate(stack);
			Torso.translateAndRotate(stack);
			Torso.getChild(side == HumanoidArm.LEFT ? "left_arm" : "right_arm").translateAndRotate(stack);
		}

		@Override
		public void setupAnim(DwarfKingEntity entity, float animationPosition, float animationSpeed, float ageInTicks, float headYaw, float headPitch) {
			// Unlike the other dwarves, this callback skips the base model's setupAnim and only
			// applies the head look.
			this.animator.setupAnim(
					entity,
					animationPosition,
					animationSpeed,
					ageInTicks,
					headYaw,
					headPitch,
					() -> {
						// Degrees to radians for the head look.
						Head.yRot += headYaw / 57.295776F;
						// += adds to the head's current rotation rather than replacing it; 90
						// degrees of pitch becomes 90 / 57.295776, about 1.5708 radians.
						Head.xRot += headPitch / 57.295776F;
					}
			);
		}
	}
}
