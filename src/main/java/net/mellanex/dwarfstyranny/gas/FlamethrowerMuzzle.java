package net.mellanex.dwarfstyranny.gas;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Maps the first-person muzzle point into camera-relative world space. */
public final class FlamethrowerMuzzle {
	private FlamethrowerMuzzle() {}

	/**
	 * Projects {@code modelPoint} through the hand view and projection, then unprojects the
	 * same screen position with the world projection at the point's view depth and returns
	 * it in camera-relative world coordinates.
	 */
	public static Vector3f toWorldOffset(final Vector3f modelPoint, final Matrix4fc handView,
			final Matrix4fc handProjection, final Matrix4fc worldView, final Matrix4fc worldProjection) {
		final Vector3f viewPoint = handView.transformPosition(modelPoint, new Vector3f());
		final Vector4f clip = handProjection.transform(new Vector4f(viewPoint, 1.0F));
		final Matrix4f inverseWorld = new Matrix4f(worldProjection).invert();
		// Only the projection is inverted, so these are view-space points on the ray through the
		// muzzle's screen position. NDC depths 0 and 0.5 are just two points on that ray.
		final Vector4f nearWorld = inverseWorld.transform(
				new Vector4f(clip.x / clip.w, clip.y / clip.w, 0.0F, 1.0F));
		final Vector4f farWorld = inverseWorld.transform(
				new Vector4f(clip.x / clip.w, clip.y / clip.w, 0.5F, 1.0F));
		nearWorld.div(nearWorld.w);
		farWorld.div(farWorld.w);
		// View z varies linearly along the ray, so this picks the point at the muzzle's own view
		// depth. It needs farWorld.z != nearWorld.z, which holds for a perspective projection.
		final Vector3f sameDepthPoint = new Vector3f(nearWorld.x, nearWorld.y, nearWorld.z)
				.lerp(new Vector3f(farWorld.x, farWorld.y, farWorld.z),
						(viewPoint.z - nearWorld.z) / (farWorld.z - nearWorld.z));
		return new Matrix4f(worldView).invert().transformPosition(sameDepthPoint);
	}
}
