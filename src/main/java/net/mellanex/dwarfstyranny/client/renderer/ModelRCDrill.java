/*
 * Holds the baked parts of the drill model; createBodyLayer defines the mesh, and the constructor
 * finds the parts by the same child names, so a renamed part must change in both places. spin and
 * antennaTilt store angles on the parts, and these stay until the next call, so the renderer sets
 * them before drawing on every frame. The chassis and the two tracks are separate root children,
 * drawn by separate calls.
 */
package net.mellanex.dwarfstyranny.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
 * The remote-controlled drill, drawn by RCDrillRenderer in entity-model space (floor at y = 24,
 * front toward -Z). The chassis carries the drill bit at the front, the gas tank at the back and
 * the antenna; each track is drawn on its own, because each one takes its own animation frame of
 * the texture. The tank's window holds the gas fog the renderer draws at x -2.8..2.8, y 18.7..21.3
 * and z 6.2..7.8, and the cargo rides on the chassis top, 5.5 pixels above the floor. The cubes are
 * placeholders on a 64x64 texture.
 */
public class ModelRCDrill<T extends Entity> {
	/**
	 * The key under which the layer from createBodyLayer is baked into the ModelPart passed to the
	 * constructor.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "model_rc_drill"), "main");
	private final ModelPart chassis;
	private final ModelPart drill;
	private final ModelPart antenna;
	private final ModelPart leftTrack;
	private final ModelPart rightTrack;

	public ModelRCDrill(ModelPart root) {
		this.chassis = root.getChild("chassis");
		// The drill and antenna are children of the chassis, so they move and render with it; the
		// tank is not kept because nothing animates it.
		this.drill = this.chassis.getChild("drill");
		this.antenna = this.chassis.getChild("antenna");
		// The tracks hang off the root, not the chassis, so renderChassis leaves them out and
		// renderTrack draws each one on its own.
		this.leftTrack = root.getChild("left_track");
		this.rightTrack = root.getChild("right_track");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The chassis top is the cargo deck, 5.5 pixels above the floor.
		PartDefinition chassis = partdefinition.addOrReplaceChild("chassis", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -5.5F, -5.0F, 8.0F, 3.5F, 10.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));
		// The bit points forward and spins about its own Z axis.
		chassis.addOrReplaceChild("drill", CubeListBuilder.create().texOffs(0, 14).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.75F, -5.0F));
		// The tank frames the gas fog: x -3..3, y 18.5..21.5, z 5..8.
		chassis.addOrReplaceChild("tank", CubeListBuilder.create().texOffs(14, 14).addBox(-3.0F, -1.5F, -2.0F, 6.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, 7.0F));
		// The antenna tilts about X from its foot.
		chassis.addOrReplaceChild("antenna", CubeListBuilder.create().texOffs(34, 14).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(3.0F, -5.5F, 3.5F));
		// At x offsets of ±5.5 with a width of 3, each track spans 4..7 pixels out, just beside
		// the chassis's half width of 4; it stands on the floor (y 20..24) and is 2 pixels longer
		// than the chassis.
		partdefinition.addOrReplaceChild("left_track", CubeListBuilder.create().texOffs(0, 24).addBox(-1.5F, -4.0F, -6.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offset(5.5F, 24.0F, 0.0F));
		partdefinition.addOrReplaceChild("right_track", CubeListBuilder.create().texOffs(30, 24).addBox(-1.5F, -4.0F, -6.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offset(-5.5F, 24.0F, 0.0F));
		// The 64x64 size must match the texture the renderer binds, or the texOffs UVs land in the
		// wrong place.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Turns the drill bit to the given angle in radians.
	 */
	public void spin(float radians) {
		this.drill.zRot = radians;
	}

	/**
	 * Tilts the antenna about X by the given angle in radians.
	 */
	public void antennaTilt(float radians) {
		this.antenna.xRot = radians;
	}

	/**
	 * Draws the chassis with its children: drill, tank and antenna.
	 */
	public void renderChassis(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
		this.chassis.render(poseStack, vertexConsumer, packedLight, packedOverlay);
	}

	/**
	 * Draws one track; left is the drill's own left, at model +X.
	 */
	public void renderTrack(boolean left, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
		(left ? this.leftTrack : this.rightTrack).render(poseStack, vertexConsumer, packedLight, packedOverlay);
	}
}
