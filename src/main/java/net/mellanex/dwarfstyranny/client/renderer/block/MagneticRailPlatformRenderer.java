/*
 * Draws one lazily baked plate part into a pose and buffer supplied by the caller. The first call
 * to render bakes the part and keeps it in a static field; later calls reuse it.
 */
package net.mellanex.dwarfstyranny.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Geometry of the magnetic rail platform, drawn by MagneticRailLiftClientEvents under each cart
 * riding a magnetic rail. It is not a block entity renderer: the caller sets up a world-space pose
 * (Y up) with its origin at the platform's centre, turned to the rail's facing, and supplies the
 * buffer of textures/entities/magnetic_rail_lift.png. The platform hangs just below the origin.
 * The cubes are placeholders on a 64x32 texture.
 */
public final class MagneticRailPlatformRenderer {
	/**
	 * Baked on first use, on the render thread; no layer registration is needed.
	 */
	private static ModelPart platform;

	private MagneticRailPlatformRenderer() {
	}

	public static void render(PoseStack poseStack, VertexConsumer consumer, int packedLight) {
		// The part is built on the first call and shared by every later call.
		if (platform == null)
			platform = createPlatform();
		// NO_OVERLAY draws the plate without the hurt-flash tint.
		platform.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
	}

	private static ModelPart createPlatform() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// A full-block plate two pixels thick, its top at the origin (cubes are in pixels, the pose in blocks).
		partdefinition.addOrReplaceChild("platform", CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -2.0F, -8.0F, 16.0F, 2.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
		// bakeRoot turns the definition straight into a ModelPart, with no model layer lookup
		// involved.
		return LayerDefinition.create(meshdefinition, 64, 32).bakeRoot();
	}
}
