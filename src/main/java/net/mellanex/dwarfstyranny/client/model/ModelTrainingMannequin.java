/*
 * Defines and animates the one-part training mannequin. createBodyLayer stacks four cubes under a
 * pivot at ground level. setupAnim reads the entity's last hit tick and recoil direction and
 * writes the part's X and Z rotation, and renderToBuffer draws the part with that tilt. setupAnim
 * must run before each render, since the rotation it writes is what gets drawn.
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
import net.mellanex.dwarfstyranny.entity.TrainingMannequinEntity;

/**
 * The training mannequin, drawn by TrainingMannequinRenderer: one part, its pivot on the ground
 * line (y = 24), so that a tilt leans the whole mannequin over its base. The cubes are
 * placeholders on a 64x64 texture.
 */
public class ModelTrainingMannequin extends EntityModel<TrainingMannequinEntity> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_training_mannequin"), "main");
	/**
	 * A hit leans the mannequin by this much (about 20 degrees) along its recoil, easing back
	 * upright over RECOIL_TICKS.
	 */
	private static final float MAX_TILT = 0.35F;
	private static final float RECOIL_TICKS = 10.0F;
	public final ModelPart mannequin;

	public ModelTrainingMannequin(ModelPart root) {
		this.mannequin = root.getChild("mannequin");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// Head, body, post and base, from the top down to the ground.
		partdefinition.addOrReplaceChild("mannequin", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-4.0F, -28.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(0, 16).addBox(-4.0F, -20.0F, -2.0F, 8.0F, 10.0F, 4.0F, new CubeDeformation(0.0F))
				.texOffs(24, 16).addBox(-1.0F, -10.0F, -1.0F, 2.0F, 9.0F, 2.0F, new CubeDeformation(0.0F))
				.texOffs(0, 32).addBox(-4.0F, -1.0F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));
		// The base's bottom face lies at the part's y = 0, which the offset puts on the ground
		// line, and the head top is 28 pixels above it. The texture blocks don't overlap: head
		// (0,0)–(32,16), body (0,16)–(24,30), post (24,16)–(32,27), base (0,32)–(32,41).
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Leans the mannequin the way its last hit pushed it. recoilX is the push along the
	 * mannequin's facing and turns the part about its X axis (a positive angle tips the top
	 * forward); recoilZ is the push to its left and turns it about Z. Both are parts of a unit
	 * vector, so the lean never passes MAX_TILT.
	 */
	@Override
	public void setupAnim(TrainingMannequinEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// lastHitTick is the client tick of the hit; a fresh mannequin's -100 is long past.
		float lean = MAX_TILT * Math.max(0.0F, 1.0F - (ageInTicks - entity.lastHitTick) / RECOIL_TICKS);
		// Example: four ticks after a hit, lean = 0.35 × (1 − 4 / 10) = 0.21. From ten ticks on,
		// the max clamps it to zero. For a fresh mannequin at age 0, 1 − 100 / 10 = −9, which also
		// clamps to zero. Both angles are rewritten every frame, so one mannequin's tilt never
		// carries over to the next entity drawn with the same model.
		this.mannequin.xRot = entity.recoilX * lean;
		this.mannequin.zRot = entity.recoilZ * lean;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.mannequin.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
