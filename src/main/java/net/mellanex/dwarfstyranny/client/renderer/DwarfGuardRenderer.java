/*
 * Renders the guard dwarf at 90% size, with a base texture, a per-guard variant texture layer and
 * a held-item layer. The variant texture is picked from a table built in worn-major order, indexed
 * by the entity's variant number wrapped into range. The inner model hands idle, walk and attack
 * playback to a DwarfAnimationController. It swaps in a mirrored, left-handed copy of the attack
 * whenever the entity's throw flag flips. It also walks its cached arm chain so the held-item
 * layer can place items in either hand.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.mellanex.dwarfstyranny.client.model.ModelGuardDwarf;
import net.mellanex.dwarfstyranny.client.model.animations.VillagerDwarfAnimation;
import net.mellanex.dwarfstyranny.entity.DwarfGuardEntity;

import org.joml.Vector3f;

public class DwarfGuardRenderer extends MobRenderer<DwarfGuardEntity, ModelGuardDwarf<DwarfGuardEntity>> {

	/**
	 * Every guard gets this texture from getTextureLocation; the per-guard look comes from the
	 * variant layer added in the constructor.
	 */
	private static final ResourceLocation ENTITY_TEXTURE = ResourceLocation.parse("dwarfs_tyranny:textures/entities/villager_dwarf_no_textures.png");
	private static final String[] COLORS = {"black", "blond", "red", "white"};
	/**
	 * Must stay below COLORS: static fields initialise in textual order, and createVariantTextures
	 * reads COLORS, which would still be null if this line came first.
	 */
	private static final ResourceLocation[] VARIANT_TEXTURES = createVariantTextures();

	public DwarfGuardRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(ModelGuardDwarf.LAYER_LOCATION)), 0.5F);
		// floorMod keeps the index in range for negative or oversized variants; with 16 entries,
		// variant 17 maps to 1 and variant -1 maps to 15.
		this.addLayer(new DwarfVariantTextureLayer<>(this, guard -> VARIANT_TEXTURES[Math.floorMod(guard.getTextureVariant(), VARIANT_TEXTURES.length)]));
		// A null forced arm makes the layer use the guard's own main arm; right-hand items shift
		// by 0.15 on X, left-hand items by -0.15, and off-hand items are drawn.
		this.addLayer(new DwarfHeldItemLayer<>(this, context.getItemInHandRenderer(), null, 0.15F, -0.15F, 0.125F, -0.625F, true));
	}

	private static ResourceLocation[] createVariantTextures() {
		// The loops write 16 entries (indices 0 to 15), so TEXTURE_VARIANT_COUNT must be at least
		// 16 for the class to load.
		ResourceLocation[] textures = new ResourceLocation[DwarfGuardEntity.TEXTURE_VARIANT_COUNT];
		int index = 0;
		// Index is (worn - 1) * 4 + colour position; for example, worn 2 with "red" lands at 4 + 2
		// = 6 and names guard_dwarf_2_1_red.png.
		for (int worn = 1; worn <= 4; worn++) {
			for (String color : COLORS) {
				textures[index++] = ResourceLocation.parse("dwarfs_tyranny:textures/entities/guard_dwarf_" + worn + "_1_" + color + ".png");
			}
		}
		return textures;
	}

	@Override
	protected void scale(DwarfGuardEntity entity, PoseStack stack, float partialTick) {
		stack.scale(0.90F, 0.90F, 0.90F);
	}

	@Override
	public ResourceLocation getTextureLocation(DwarfGuardEntity entity) {
		return ENTITY_TEXTURE;
	}

	private static final class AnimatedModel extends ModelGuardDwarf<DwarfGuardEntity> implements DwarfHandModel {
		/**
		 * Built once when the class loads, from the right-handed Attack definition.
		 */
		private static final AnimationDefinition LEFT_ATTACK = mirrorAttack();
		/**
		 * Starts false, matching the right-handed attack installed in the constructor, so
		 * withAttack runs only when the throw flag changes.
		 */
		private boolean mirroredAttack;
		private final ModelPart dwarf;
		private final ModelPart torso;
		private final ModelPart rightArm;
		private final ModelPart leftArm;
		private final DwarfAnimationController<DwarfGuardEntity> animator;

		// Builds a left-handed copy of the attack: swaps right_/left_ bones and flips positions on X and rotations on Y/Z.
		private static AnimationDefinition mirrorAttack() {
			AnimationDefinition.Builder builder = AnimationDefinition.Builder.withLength(VillagerDwarfAnimation.Attack.lengthInSeconds());
			VillagerDwarfAnimation.Attack.boneAnimations().forEach((bone, channels) -> {
				// substring(6) strips the six-character "right_" prefix and substring(5) strips
				// "left_", so "right_arm" becomes "left_arm"; bones with neither prefix keep their
				// name.
				String mirroredBone = bone.startsWith("right_") ? "left_" + bone.substring(6) : bone.startsWith("left_") ? "right_" + bone.substring(5) : bone;
				for (AnimationChannel channel : channels) {
					// Position channels get x = -1 and yz = 1, so only X flips; rotation channels
					// get x = 1 and yz = -1, so a rotation of (30, 10, -5) becomes (30, -10, 5);
					// other targets stay unchanged.
					float x = channel.target() == AnimationChannel.Targets.POSITION ? -1.0F : 1.0F;
					float yz = channel.target() == AnimationChannel.Targets.ROTATION ? -1.0F : 1.0F;
					Keyframe[] keyframes = new Keyframe[channel.keyframes().length];
					for (int i = 0; i < keyframes.length; i++) {
						Keyframe source = channel.keyframes()[i];
						// The keyframe vector is copied before mul, so the shared Attack keyframes
						// stay unchanged.
						keyframes[i] = new Keyframe(source.timestamp(), new Vector3f(source.target()).mul(x, yz, yz), source.interpolation());
					}
					builder.addAnimation(mirroredBone, new AnimationChannel(channel.target(), keyframes));
				}
			});
			return builder.build();
		}

		private AnimatedModel(ModelPart root) {
			super(root);
			this.dwarf = root.getChild("Dwarf");
			this.torso = this.dwarf.getChild("Torso");
			this.rightArm = this.torso.getChild("right_arm");
			this.leftArm = this.torso.getChild("left_arm");
			this.animator = new DwarfAnimationController<DwarfGuardEntity>(
					root,
					VillagerDwarfAnimation.Idle,
					VillagerDwarfAnimation.Walk,
					guard -> guard.idleAnimationState
			).withAttack(guard -> guard.attackAnimationState, VillagerDwarfAnimation.Attack);
		}

		@Override
		public void translateToHand(PoseStack stack, HumanoidArm side) {
			// Parents are applied before children, Dwarf then Torso then the arm, so the stack
			// ends in the arm's frame.
			this.dwarf.translateAndRotate(stack);
			this.torso.translateAndRotate(stack);
			if (side == HumanoidArm.RIGHT) this.rightArm.translateAndRotate(stack);
			else this.leftArm.translateAndRotate(stack);
		}

		@Override
		public void setupAnim(DwarfGuardEntity entity, float animationPosition, float animationSpeed, float ageInTicks, float headYaw, float headPitch) {
			// Compared on every frame, but the attack definition is replaced only on the frame
			// where the flag changes.
			if (this.mirroredAttack != entity.isThrowAnimation()) {
				this.mirroredAttack = entity.isThrowAnimation();
				this.animator.withAttack(
						guard -> guard.attackAnimationState,
						this.mirroredAttack ? LEFT_ATTACK : VillagerDwarfAnimation.Attack
				);
			}
			// The base model's own setupAnim is handed in as a callback for the controller to run.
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
