// Stand-in for the game's class: only what this mod reaches; a model's display transform, applied as the game does.
package net.minecraft.client.renderer.block.model;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

public class ItemTransform {
	public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
	public final Vector3f rotation;
	public final Vector3f translation;
	public final Vector3f scale;

	public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
		this.rotation = rotation;
		this.translation = translation;
		this.scale = scale;
	}

	public void apply(boolean leftHand, PoseStack poseStack) {
		if (this == NO_TRANSFORM) return;
		float x = leftHand ? -translation.x() : translation.x();
		poseStack.translate(x, translation.y(), translation.z());
		float yRot = leftHand ? -rotation.y() : rotation.y();
		float zRot = leftHand ? -rotation.z() : rotation.z();
		poseStack.mulPose(new Quaternionf().rotationXYZ(rotation.x() * ((float) Math.PI / 180F), yRot * ((float) Math.PI / 180F), zRot * ((float) Math.PI / 180F)));
		poseStack.scale(scale.x(), scale.y(), scale.z());
	}
}
