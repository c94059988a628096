/*
 * Draws the dwarf villager as a mob at 0.9 scale. The base pass uses a neutral texture, and a
 * layer then paints one texture from a precomputed variant table chosen by the entity's texture
 * variant. A second layer puts a held item in the right hand. The model subclass runs the shared
 * animation controller (idle, walk and an on-fire overlay) and supplies the hand transform that
 * the held-item layer needs.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelVillagerDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfVillagerEntity;

public class DwarfVillagerRenderer extends MobRenderer<DwarfVillagerEntity, ModelVillagerDwarf<DwarfVillagerEntity>> {
	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_no_textures.png");
	private static final String[] COLORS = {"black", "blond", "red", "white"};
	/**
	 * This must stay declared after COLORS, because static fields initialise in source order and
	 * createVariantTextures reads COLORS; if this line came first, the loop would see a null
	 * array.
	 */
	private static final ResourceLocation[] VARIANT_TEXTURES = createVariantTextures();

	public DwarfVillagerRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelVillagerDwarf.LAYER_LOCATION)), 0.5f);
		// floorMod keeps the index in [0, TEXTURE_VARIANT_COUNT) even for out-of-range or negative
		// stored variants, so -1 selects the last slot instead of throwing.
		addLayer(new DwarfVariantTextureLayer<>(this, entity -> VARIANT_TEXTURES[Math.floorMod(entity.getTextureVariant(), DwarfVillagerEntity.TEXTURE_VARIANT_COUNT)]));
		addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), HumanoidArm.RIGHT, 0.15f, -0.15f, 0.125f, -0.625f, true));
	}

	@Override
	protected void scale(DwarfVillagerEntity entity, PoseStack poseStack, float partialTickTime) {
		poseStack.scale(0.9f, 0.9f, 0.9f);
	}

	@Override
	public ResourceLocation getTextureLocation(DwarfVillagerEntity entity) {
		return ENTITY_TEXTURE;
	}

	private static ResourceLocation[] createVariantTextures() {
		// The table is sized by the entity's variant count, so that count must be at least the 64
		// generated entries plus any special slots beyond them, or the writes below throw
		// ArrayIndexOutOfBoundsException.
		ResourceLocation[] variants = new ResourceLocation[DwarfVillagerEntity.TEXTURE_VARIANT_COUNT];
		int index = 0;
		// Guard colour is the outer loop, vest the middle and hair colour the inner, so index =
		// (guard-1)*16 + (vest-1)*4 + colourIndex; guard 2, vest 3, "red" gives 16 + 8 + 2 = 26.
		for (int guardColor = 1; guardColor <= 4; guardColor++) {
			for (int vestColor = 1; vestColor <= 4; vestColor++) {
				for (String color : COLORS) {
					variants[index++] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_" + guardColor + "_" + vestColor + "_" + color + ".png");
				}
			}
		}
		// The named variants are written after the loop, so if one of their constants falls inside
		// 0..63 it replaces the generated texture at that index.
		variants[DwarfVillagerEntity.WARIO_TEXTURE_VARIANT] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_wario.png");
		variants[DwarfVillagerEntity.SIR_COLOR_TEXTURE_VARIANT] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_sir_color.png");
		variants[DwarfVillagerEntity.LUBO_TEXTURE_VARIANT] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_lubo.png");
		variants[DwarfVillagerEntity.FUZE_TEXTURE_VARIANT] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_fuze.png");
		return variants;
	}

	private static final class AnimatedModel extends ModelVillagerDwarf<DwarfVillagerEntity> implements DwarfHandModel {
		private final ModelPart dwarf;
		private final ModelPart torso;
		private final ModelPart rightArm;
		private final DwarfAnimationController<DwarfVillagerEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			this.dwarf = root.getChild("Dwarf");
			this.torso = this.dwarf.getChild("Torso");
			this.rightArm = this.torso.getChild("right_arm");
			this.animator = new DwarfAnimationController<DwarfVillagerEntity>(root, VillagerDwarfAnimation.Idle, VillagerDwarfAnimation.Walk, entity -> entity.idleAnimationState)
					.addOverlay(entity -> entity.onFireAnimationState, VillagerDwarfAnimation.OnFire);
		}

		@Override
		public void translateToHand(PoseStack poseStack, HumanoidArm hand) {
			// Applying dwarf, then torso, then arm reproduces the part hierarchy, so the pose ends
			// at the chosen arm's pivot, where the held-item layer draws.
			this.dwarf.translateAndRotate(poseStack);
			this.torso.translateAndRotate(poseStack);
			this.torso.getChild(hand == HumanoidArm.LEFT ? "left_arm" : "right_arm").translateAndRotate(poseStack);
		}

		@Override
		public void setupAnim(DwarfVillagerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// The base model's setupAnim is passed as a callback rather than called here, leaving
			// the controller to decide when it runs relative to the keyframe poses.
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, () -> super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch));
		}
	}
}
