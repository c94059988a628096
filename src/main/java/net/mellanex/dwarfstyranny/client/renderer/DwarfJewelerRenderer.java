/*
 * Renders the jeweler dwarf at 90% size over a base texture. It adds the held-item layer before
 * the variant texture layer, and layers are drawn in the order added. The variant table is built
 * with the same worn-and-colour loop as the guard's, limited to worn level 1, and indexed by the
 * variant number wrapped into range. Held items are forced to the right hand. The inner model runs
 * idle, walk, two idle breaks and an on-fire overlay through a DwarfAnimationController. It keeps
 * the root part so translateToHand can find the arm chain by name on each call.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelJewelerDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfJewelerEntity;

public class DwarfJewelerRenderer extends MobRenderer<DwarfJewelerEntity, ModelJewelerDwarf<DwarfJewelerEntity>> {

	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_no_textures.png");
	private static final String[] COLORS = {"black", "blond", "red", "white"};
	/**
	 * Must follow COLORS, because static fields initialise in textual order and
	 * createVariantTextures reads COLORS.
	 */
	private static final ResourceLocation[] VARIANT_TEXTURES = createVariantTextures();

	public DwarfJewelerRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelJewelerDwarf.LAYER_LOCATION)), 0.5F);
		this.addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), HumanoidArm.RIGHT, 0.15F, -0.15F, 0.125F, -0.625F, true));
		// floorMod wraps any variant into range; with four entries, variant 6 maps to 2 (red) and
		// variant -1 maps to 3 (white).
		this.addLayer(new DwarfVariantTextureLayer<>(this, jeweler -> VARIANT_TEXTURES[Math.floorMod(jeweler.getTextureVariant(), VARIANT_TEXTURES.length)]));
	}

	private static ResourceLocation[] createVariantTextures() {
		// Only four entries are written, so TEXTURE_VARIANT_COUNT must be at least 4; any slots
		// beyond index 3 stay null.
		ResourceLocation[] textures = new ResourceLocation[DwarfJewelerEntity.TEXTURE_VARIANT_COUNT];
		int index = 0;
		// With only worn level 1, the index equals the colour position: 0 black, 1 blond, 2 red, 3
		// white.
		for (int worn = 1; worn <= 1; worn++) {
			for (String color : COLORS) {
				textures[index++] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/jeweler_dwarf_" + worn + "_1_" + color + ".png");
			}
		}
		return textures;
	}

	@Override
	protected void scale(DwarfJewelerEntity entity, PoseStack stack, float partialTick) {
		// Uniform 90% shrink on all three axes.
		stack.scale(0.90F, 0.90F, 0.90F);
	}

	@Override
	public ResourceLocation getTextureLocation(DwarfJewelerEntity entity) {
		return ENTITY_TEXTURE;
	}

	private static final class AnimatedModel extends ModelJewelerDwarf<DwarfJewelerEntity> implements DwarfHandModel {
		private final ModelPart handRoot;
		private final DwarfAnimationController<DwarfJewelerEntity> animator;

		private AnimatedModel(ModelPart root) {
			super(root);
			// The root is kept so translateToHand can look up Dwarf and Torso by name.
			this.handRoot = root;
			this.animator = new DwarfAnimationController<DwarfJewelerEntity>(
					root,
					VillagerDwarfAnimation.Idle,
					VillagerDwarfAnimation.Walk,
					jeweler -> jeweler.idleAnimationState
			).withIdleBreaks(VillagerDwarfAnimation.Idle_Break_Jeweler_1, VillagerDwarfAnimation.Idle_Break_Jeweler_2)
					.addOverlay(jeweler -> jeweler.onFireAnimationState, VillagerDwarfAnimation.OnFire);
		}

		@Override
		public void translateToHand(PoseStack stack, HumanoidArm side) {
			// Parts are looked up on every call, and applied parent first so the stack ends in the
			// chosen arm's frame.
			ModelPart dwarf = this.handRoot.getChild("Dwarf");
			ModelPart torso = dwarf.getChild("Torso");
			dwarf.translateAndRotate(stack);
			torso.translateAndRotate(stack);
			torso.getChild(side == HumanoidArm.LEFT ? "left_arm" : "right_arm").translateAndRotate(stack);
		}

		@Override
		public void setupAnim(DwarfJewelerEntity entity, float animationPosition, float animationSpeed, float ageInTicks, float headYaw, float headPitch) {
			// The base model's setupAnim is handed to the controller as a callback.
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
