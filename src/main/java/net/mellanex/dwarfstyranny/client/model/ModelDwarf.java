/*
 * Builds the dwarf mesh and renders it from Dwarf down, so every child follows the pose of its
 * parents. createBodyLayer and subclasses share addBody, and a subclass can hang more parts on the
 * Torso it returns. The constructor expects the baked root to hold Dwarf, Torso and Head along
 * exactly that path; getChild throws if a name is missing.
 */
package net.mellanex.dwarfstyranny.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

/**
 * The part tree every dwarf model shares: Dwarf (at the feet) holds Torso and the legs, and Torso
 * holds Head, left_arm and right_arm. The renderers look these names up, and the keyframe
 * animations pose the same bones, so the names must not change. The cubes are placeholders on
 * the shared 64x64 dwarf texture layout.
 */
public class ModelDwarf<T extends Entity> extends EntityModel<T> {
	/**
	 * Only the parts that the code touches directly get fields; the limbs are reached only through
	 * the tree.
	 */
	public final ModelPart Dwarf;
	public final ModelPart Torso;
	public final ModelPart Head;

	public ModelDwarf(ModelPart root) {
		this.Dwarf = root.getChild("Dwarf");
		this.Torso = this.Dwarf.getChild("Torso");
		this.Head = this.Torso.getChild("Head");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		addBody(meshdefinition.getRoot());
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Adds the shared tree under the root and hands back Torso, for a model that hangs more on it.
	 */
	protected static PartDefinition addBody(PartDefinition partdefinition) {
		// The root stays at identity; Dwarf carries the whole body, its pivot on the ground line (y = 24).
		PartDefinition dwarf = partdefinition.addOrReplaceChild("Dwarf", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
		// Torso's pivot is 10 units above the ground (y = 14 in model space), and its 9-tall cube
		// rises from there to y = 5.
		PartDefinition torso = dwarf.addOrReplaceChild("Torso", CubeListBuilder.create().texOffs(0, 16).addBox(-4.5F, -9.0F, -3.0F, 9.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -10.0F, 0.0F));
		// Head's pivot sits on Torso's top face, so its 8-unit cube spans y = -3 to 5 and turns
		// about the neck.
		torso.addOrReplaceChild("Head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -9.0F, 0.0F));
		// The arms hang from the torso's outer edges at x = ±4.5, one unit below its top.
		torso.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(30, 16).addBox(-3.0F, -1.0F, -2.0F, 3.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(-4.5F, -8.0F, 0.0F));
		torso.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(44, 16).addBox(0.0F, -1.0F, -2.0F, 3.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(4.5F, -8.0F, 0.0F));
		// The legs hang from Dwarf, not Torso, so torso poses never move them; their 10-unit cubes
		// reach from the hip pivot at y = 14 down to the ground at 24.
		dwarf.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 32).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(-2.0F, -10.0F, 0.0F));
		dwarf.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 32).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(2.0F, -10.0F, 0.0F));
		return torso;
	}

	/**
	 * Runs after the keyframe animation has posed the parts, so it only adds the head look on top
	 * of that pose and never resets it. Yaw and pitch arrive in degrees.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Converts degrees to radians before adding; a yaw of 90 adds π/2, about 1.571.
		this.Head.yRot += netHeadYaw * ((float) Math.PI / 180F);
		this.Head.xRot += headPitch * ((float) Math.PI / 180F);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.Dwarf.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
