/*
 * Defines the chest's cubes and renders them as one tree from Box, so drawing Box also draws Lid
 * at whatever offset has been set on it. Box's pivot sits on the floor line and Lid's pivot on
 * Box's top face, so the lid's resting pose is relative to the body.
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
 * Ancient chest, drawn by AncientChestRenderer. It faces NORTH in entity-model space (Y down,
 * floor at y = 24). The renderer slides Lid sideways from its baked position as the chest opens,
 * so the lid is its own part under Box. The cubes are placeholders on a 64x64 texture.
 */
public class ModelAncientChest extends EntityModel<Entity> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_ancient_chest"), "main");
	/**
	 * Lid has no field of its own; it is reached as a child of Box.
	 */
	public final ModelPart Box;

	public ModelAncientChest(ModelPart root) {
		this.Box = root.getChild("Box");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The body is 14 units square and 10 tall. With the offset of 24 it spans y = 14 to 24,
		// leaving one unit of margin on each side of the 16-unit block.
		PartDefinition box = partdefinition.addOrReplaceChild("Box", CubeListBuilder.create().texOffs(0, 0).addBox(-7.0F, -10.0F, -7.0F, 14.0F, 10.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));
		// Offset -10 puts the lid's pivot on the body's top face, so its 4-unit cube spans y = 10
		// to 14 in model space.
		box.addOrReplaceChild("Lid", CubeListBuilder.create().texOffs(0, 24).addBox(-7.0F, -4.0F, -7.0F, 14.0F, 4.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -10.0F, 0.0F));
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * A block entity has no entity pose; the renderer moves the lid itself.
	 */
	@Override
	public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.Box.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
