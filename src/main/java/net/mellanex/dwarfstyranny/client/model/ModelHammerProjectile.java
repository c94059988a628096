/*
 * Builds and draws a hammer made of one part. createBodyLayer defines the mesh and the constructor
 * keeps that part from the baked root. renderToBuffer then draws it under whatever transform the
 * caller has already pushed onto the pose stack.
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
 * Hammer thrown by the skeleton dwarf blacksmith, drawn by HammerRenderer. The hammer is centred
 * on its pivot, so it tumbles about its middle; the handle lies along Y. The cubes are
 * placeholders on a 32x32 texture.
 */
public class ModelHammerProjectile<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_hammer_projectile"), "main");
	public final ModelPart hammer;

	public ModelHammerProjectile(ModelPart root) {
		// Only the hammer child is kept, so the root must be baked from createBodyLayer's mesh.
		this.hammer = root.getChild("hammer");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The handle spans y = -2 to 5 and the head y = -5 to -2, so together they run from -5 to
		// 5 about the pivot. The head's texture block starts at u = 4 because the unfolded 1x7x1
		// handle takes 2 × (1 + 1) = 4 texels across.
		partdefinition.addOrReplaceChild("hammer", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
				.texOffs(4, 0).addBox(-2.5F, -5.0F, -1.5F, 5.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
		return LayerDefinition.create(meshdefinition, 32, 32);
	}

	/**
	 * Nothing here: HammerRenderer turns the whole model.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// The part's pose is never changed here, so any spin has to come from the pose stack.
		this.hammer.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
