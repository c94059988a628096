/*
 * Draws the blacksmith dwarf at 0.9 scale on a neutral base texture. A layer adds one of the
 * per-entity variant textures, and another draws the item held in the right hand. The model sends
 * its animation through a DwarfAnimationController configured with idle, walk and an on-fire
 * overlay. The model's own posing runs as that controller's normal-pose step, and a fixed part
 * chain positions the held item.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelBlacksmithDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfBlacksmithEntity;

public class DwarfBlacksmithRenderer extends MobRenderer<DwarfBlacksmithEntity, ModelBlacksmithDwarf<DwarfBlacksmithEntity>> {
	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_no_textures.png");
	private static final String[] COLORS = {"black", "blond", "red", "white"};
	/**
	 * Filled once in style-major order: style s with colour index c lands at (s − 1) × 4 + c, so
	 * style 2 red is index 6.
	 */
	private static final ResourceLocation[] VARIANT_TEXTURES = createVariantTextures();

	public DwarfBlacksmithRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelBlacksmithDwarf.LAYER_LOCATION)), 0.5f);
		this.addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), HumanoidArm.RIGHT, 0.15f, -0.15f, 0.125f, -0.625f, true));
		// floorMod keeps negative variants in range, so -1 selects the last texture.
		this.addLayer(new DwarfVariantTextureLayer<>(this, entity -> VARIANT_TEXTURES[Math.floorMod(entity.getTextureVariant(), VARIANT_TEXTURES.length)]));
	}

	private static ResourceLocation[] createVariantTextures() {
		ResourceLocation[] textures = new ResourceLocation[DwarfBlacksmithEntity.TEXTURE_VARIANT_COUNT];
		int index = 0;
		for (int style = 1; style <= 4; style++) {
			for (String color : COLORS) {
				textures[index++] = ResourceLocation.parse("dwarfs_tyranny"
					+ ":textures/entities/blacksmith_dwarf_" + style + "_1_" + color + ".png");
			}
		}
		return textures;
	}

	@Override
	protected void scale(DwarfBlacksmithEntity entity, PoseStack poseStack, float partialTick) {
		poseStack.scale(0.9F, 0.9F, 0.9F);
	}

	@Override
	public ResourceLocation getTextureLocation(DwarfBlacksmithEntity entity) {
		// The neutral base texture is drawn here; the variant look comes from the layer added in
		// the constructor.
		return ENTITY_TEXTURE;
	}

	private static final class AnimatedModel extends ModelBlacksmithDwarf<DwarfBlacksmithEntity> implements DwarfHandModel {
		/**
		 * The baked root is kept so translateToHand can walk Dwarf, Torso and then the arm.
		 */
		private final ModelPart handRoot;
		private final DwarfAnimationController<DwarfBlacksmithEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			this.handRoot = root;
			this.animator = new DwarfAnimationController<DwarfBlacksmithEntity>(root, VillagerDwarfAnimation.Idle, VillagerDwarfAnimation.Walk, entity -> entity.idleAnimationState)
				.addOverlay(entity -> entity.onFireAnimationState, VillagerDwarfAnimation.OnFire);
		}

		@Override
		public void translateToHand(PoseStack stack, HumanoidArm arm) {
			ModelPart body = this.handRoot.getChild("Dwarf");
			ModelPart torso = body.getChild("Torso");
			// Parent transforms must come first, because each call applies relative to what is
			// already on the stack.
			body.translateAndRotate(stack);
			torso.translateAndRotate(stack);
			torso.getChild(arm == HumanoidArm.LEFT ? "left_arm" : "right_arm").translateAndRotate(stack);
		}

		@Override
		public void setupAnim(DwarfBlacksmithEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// The base model's setupAnim runs as the normal-pose step, after idle, walk and the
			// overlay and before any dwarf-specific blending captures the pose.
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
				() -> super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch));
		}
	}
}
