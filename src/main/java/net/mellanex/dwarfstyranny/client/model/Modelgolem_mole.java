/*
 * Builds the golem mole's part tree and draws it from one top part. Torso and both legs hang under
 * Dwarf; Torso carries Body, and Body carries the head, the back pistons and two arms. Each arm
 * chains through a hand and a drill to three claws. Only Dwarf is kept, and renderToBuffer draws
 * its whole subtree with whatever poses the parts carry at that moment.
 */
package net.mellanex.dwarfstyranny.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Golem mole. GolemMoleRenderer looks up every part below by name, and golem_moleAnimation poses
 * the same bones; the mixed case ("Body", "head", "RightLeg", "LeftLeg") is part of those names.
 * Each drill spins about its own Y axis and its three claws turn about Z, so the claws hang at
 * the drill's tip. The pistons on the back slide along Z. The cubes are placeholders on a 64x64
 * texture.
 */
public class Modelgolem_mole<T extends Entity> extends EntityModel<T> {
	/**
	 * The path is lower case throughout, since ResourceLocation rejects upper-case paths.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "modelgolem_mole"), "main");
	public final ModelPart Dwarf;

	public Modelgolem_mole(ModelPart root) {
		// Anything added straight under the root, outside Dwarf, would be baked but never drawn.
		this.Dwarf = root.getChild("Dwarf");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// Dwarf sits on the ground line (y = 24); running bobs it up and down.
		PartDefinition dwarf = partdefinition.addOrReplaceChild("Dwarf", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
		// Torso is the hip pivot the body leans about.
		PartDefinition torso = dwarf.addOrReplaceChild("Torso", CubeListBuilder.create(), PartPose.offset(0.0F, -4.0F, 0.0F));
		// With no offset, Body spans 7 pixels up from the hip pivot, y = -7 to 0. Its 9x7x7
		// texture block fills (0, 0) to (32, 14).
		PartDefinition body = torso.addOrReplaceChild("Body", CubeListBuilder.create().texOffs(0, 0).addBox(-4.5F, -7.0F, -3.5F, 9.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
		// The head pivot sits on Body's top face. The second cube is a 3x2x2 snout from z = -6 to
		// -4, just ahead of the head's front face at -4.
		body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 14).addBox(-3.0F, -4.0F, -4.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
				.texOffs(24, 14).addBox(-1.5F, -2.0F, -6.0F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -7.0F, -1.0F));

		// The shoulders pivot on Body's side faces at x = ±4.5, one pixel below its top, and each
		// arm cube extends outward from there.
		PartDefinition rightArm = body.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(32, 0).addBox(-3.0F, -1.0F, -1.5F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(-4.5F, -6.0F, 0.0F));
		// Each link hangs where the one above ends. The arm reaches y = 4, and the hand starts
		// there, centred on the arm at x = -1.5. The drill starts at the hand's bottom, 3 pixels
		// lower.
		PartDefinition rightHand = rightArm.addOrReplaceChild("right_arm_hand", CubeListBuilder.create().texOffs(32, 8).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.5F, 4.0F, 0.0F));
		PartDefinition rightDrill = rightHand.addOrReplaceChild("right_drill", CubeListBuilder.create().texOffs(32, 14).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 3.0F, 0.0F));
		// The claws pivot one pixel above the drill's tip and reach one pixel past it. Claw 1 is
		// on the body side, claw 2 on the outside and claw 3 at the back, and each cube extends
		// away from the drill.
		rightDrill.addOrReplaceChild("right_claw_1", CubeListBuilder.create().texOffs(48, 14).addBox(0.0F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(1.0F, 2.0F, 0.0F));
		rightDrill.addOrReplaceChild("right_claw_2", CubeListBuilder.create().texOffs(52, 14).addBox(-1.0F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.0F, 2.0F, 0.0F));
		rightDrill.addOrReplaceChild("right_claw_3", CubeListBuilder.create().texOffs(56, 14).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 2.0F, 1.0F));

		PartDefinition leftArm = body.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(44, 0).addBox(0.0F, -1.0F, -1.5F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(4.5F, -6.0F, 0.0F));
		PartDefinition leftHand = leftArm.addOrReplaceChild("left_arm_hand", CubeListBuilder.create().texOffs(44, 8).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(1.5F, 4.0F, 0.0F));
		PartDefinition leftDrill = leftHand.addOrReplaceChild("left_drill", CubeListBuilder.create().texOffs(40, 14).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 3.0F, 0.0F));
		// Mirrored in X, so claw 1 is again on the body side. Each 1x2x1 claw needs a 4x3 texel
		// block, and this set sits at v = 17, just under the right set.
		leftDrill.addOrReplaceChild("left_claw_1", CubeListBuilder.create().texOffs(48, 17).addBox(-1.0F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.0F, 2.0F, 0.0F));
		leftDrill.addOrReplaceChild("left_claw_2", CubeListBuilder.create().texOffs(52, 17).addBox(0.0F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(1.0F, 2.0F, 0.0F));
		leftDrill.addOrReplaceChild("left_claw_3", CubeListBuilder.create().texOffs(56, 17).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 2.0F, 1.0F));

		// The pistons pivot on Body's back face at z = 3.5 and reach 3 pixels behind it.
		body.addOrReplaceChild("right_piston", CubeListBuilder.create().texOffs(0, 24).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(-2.5F, -4.5F, 3.5F));
		body.addOrReplaceChild("left_piston", CubeListBuilder.create().texOffs(10, 24).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(2.5F, -4.5F, 3.5F));

		// The legs belong to Dwarf, not Torso, so a body lean leaves them planted. They pivot 4
		// pixels above Dwarf and are 4 long, so they end exactly on the ground line.
		dwarf.addOrReplaceChild("RightLeg", CubeListBuilder.create().texOffs(20, 24).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(-2.5F, -4.0F, 0.0F));
		dwarf.addOrReplaceChild("LeftLeg", CubeListBuilder.create().texOffs(32, 24).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(2.5F, -4.0F, 0.0F));
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Nothing here: GolemMoleRenderer poses every part itself.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.Dwarf.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
