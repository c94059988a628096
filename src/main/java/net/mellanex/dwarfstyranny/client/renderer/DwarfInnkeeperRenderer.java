/*
 * Renders the innkeeper dwarf at 90% size over a base texture. It adds the held-item layer before
 * the variant texture layer, and layers are drawn in the order added. Held items are forced to the
 * right hand, and the variant texture is one of four hair colours, chosen by the entity's variant
 * number wrapped into range. The inner model runs idle and walk through a DwarfAnimationController
 * with one idle break and an on-fire overlay. It reaches the hands through the Dwarf and Torso
 * parts inherited from the base model.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelInnkeeperDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.InnkeeperDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfInnkeeperEntity;

public class DwarfInnkeeperRenderer extends MobRenderer<DwarfInnkeeperEntity, ModelInnkeeperDwarf<DwarfInnkeeperEntity>> {

	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_no_textures.png");
	/**
	 * Four entries at indices 0 to 3; with floorMod, variant 5 maps to 1 (blond) and variant -3
	 * maps to 1 as well.
	 */
	private static final ResourceLocation[] VARIANT_TEXTURES = {
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/innkeeper_dwarf_1_1_black.png"),
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/innkeeper_dwarf_1_1_blond.png"),
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/innkeeper_dwarf_1_1_red.png"),
			ResourceLocation.parse("dwarfs_tyranny:textures/entities/innkeeper_dwarf_1_1_white.png")
	};

	public DwarfInnkeeperRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelInnkeeperDwarf.LAYER_LOCATION)), 0.5F);
		// Forcing RIGHT puts the main item in the right hand whatever the entity's own main arm
		// is, so off-hand items always go to the left.
		this.addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), HumanoidArm.RIGHT, 0.15F, -0.15F, 0.125F, -0.625F, true));
		this.addLayer(new DwarfVariantTextureLayer<>(this, innkeeper -> VARIANT_TEXTURES[Math.floorMod(innkeeper.getTextureVariant(), VARIANT_TEXTURES.length)]));
	}

	@Override
	protected void scale(DwarfInnkeeperEntity entity, PoseStack stack, float partialTick) {
		// Uniform 90% shrink on all three axes.
		stack.scale(0.90F, 0.90F, 0.90F);
	}

	@Override
	public ResourceLocation getTextureLocation(DwarfInnkeeperEntity entity) {
		return ENTITY_TEXTURE;
	}

	private static final class AnimatedModel extends ModelInnkeeperDwarf<DwarfInnkeeperEntity> implements DwarfHandModel {
		private final DwarfAnimationController<DwarfInnkeeperEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			// Idle is tied to idleAnimationState; the on-fire overlay follows the entity's own
			// onFireAnimationState.
			this.animator = new DwarfAnimationController<DwarfInnkeeperEntity>(
					root,
					InnkeeperDwarfAnimation.Idle,
					InnkeeperDwarfAnimation.Walk,
					innkeeper -> innkeeper.idleAnimationState
			).withIdleBreaks(InnkeeperDwarfAnimation.Idle_Break_Innkeeper_1)
					.addOverlay(innkeeper -> innkeeper.onFireAnimationState, InnkeeperDwarfAnimation.OnFire);
		}

		@Override
		public void translateToHand(PoseStack stack, HumanoidArm side) {
			// Dwarf and Torso are applied before the arm, following the part hierarchy, so the
			// stack ends in the arm's frame.
			Dwarf.translateAndRotate(stack);
			Torso.translateAndRotate(stack);
			// The arm is looked up by name on each call rather than cached.
			Torso.getChild(side == HumanoidArm.LEFT ? "left_arm" : "right_arm").translateAndRotate(stack);
		}

		@Override
		public void setupAnim(DwarfInnkeeperEntity entity, float animationPosition, float animationSpeed, float ageInTicks, float headYaw, float headPitch) {
			// The base model's setupAnim is passed in as a callback for the controller to run.
			this.animator.setupAnim(
					entity,
					animationPosition,
					animationSpeed,
					ageInTicks,
					headYaw,
					headPitch,
					() -> super.setupAnim(entity, animationPosition, animationSpeed, ageInTicks, headYaw, headPitch)
			);
		}
	}
}
