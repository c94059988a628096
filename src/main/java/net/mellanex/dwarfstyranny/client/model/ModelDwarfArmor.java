/*
 * Defines the mesh that is baked into the worn armour model, and can also render all seven parts
 * itself at their baked poses. Each part carries one humanoid armour box, and mirror() lets the
 * left limbs reuse the texture areas of the right ones. The hat part is empty but must exist,
 * because both the constructor and the humanoid model look it up by name.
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
 * Worn model of the dwarf, rusty dwarf and dwarf netherite armour sets (see client/ArmorClient).
 *
 * The layer's root holds exactly the humanoid parts head, hat, body, right_arm, left_arm,
 * right_leg and left_leg at the humanoid pivots, because ArmorClient bakes it straight into a
 * HumanoidModel, which copies the wearer's pose onto those parts. The cubes are placeholders on
 * the vanilla 64x32 armour texture layout, so both armour layer textures fit.
 */
public class ModelDwarfArmor<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_dwarf_armor"), "main");
	public final ModelPart head;
	public final ModelPart hat;
	public final ModelPart body;
	public final ModelPart right_arm;
	public final ModelPart left_arm;
	public final ModelPart right_leg;
	public final ModelPart left_leg;

	public ModelDwarfArmor(ModelPart root) {
		this.head = root.getChild("head");
		this.hat = root.getChild("hat");
		this.body = root.getChild("body");
		this.right_arm = root.getChild("right_arm");
		this.left_arm = root.getChild("left_arm");
		this.right_leg = root.getChild("right_leg");
		this.left_leg = root.getChild("left_leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The legs take the thinner inflation, as the game's inner armour layer does, so leggings
		// and boots stay inside the chestplate.
		CubeDeformation outer = new CubeDeformation(1.0F);
		// A deformation grows the cube by that amount on every side: the 8-unit head becomes 10
		// across with 1.0, and a 4-unit leg becomes 5 across with 0.5.
		CubeDeformation inner = new CubeDeformation(0.5F);
		partdefinition.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, outer), PartPose.ZERO);
		// The empty hat keeps the part name the humanoid model needs while drawing nothing; the
		// whole helmet shape is on head.
		partdefinition.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
		partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, outer), PartPose.ZERO);
		// The arm pivots at x = ±5, y = 2 sit at the shoulders. Each cube extends 3 units outward
		// and 1 inward from its pivot.
		partdefinition.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, outer), PartPose.offset(-5.0F, 2.0F, 0.0F));
		// mirror() flips the texture horizontally, so the left arm reuses the right arm's region
		// at (40, 16).
		partdefinition.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, outer), PartPose.offset(5.0F, 2.0F, 0.0F));
		// The legs pivot at the hips, 12 units down at x = ±1.9, and their cubes hang 12 units
		// below to the feet at y = 24.
		partdefinition.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, inner), PartPose.offset(-1.9F, 12.0F, 0.0F));
		partdefinition.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, inner), PartPose.offset(1.9F, 12.0F, 0.0F));
		// Declared 64 by 32 so that the texture offsets map onto the armour layout's pixel grid.
		return LayerDefinition.create(meshdefinition, 64, 32);
	}

	/**
	 * Nothing here: the armour layer copies the wearer's pose onto the baked HumanoidModel.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// Draws every part whatever the slot; visibility is filtered only on the baked
		// HumanoidModel in ArmorClient.
		this.head.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		this.hat.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		this.body.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		this.right_arm.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		this.left_arm.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		this.right_leg.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		this.left_leg.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
