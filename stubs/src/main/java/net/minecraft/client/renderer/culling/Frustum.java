// Stand-in for the game's class: only what this mod calls. A view frustum from the camera's matrices (joml does the test).
package net.minecraft.client.renderer.culling;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

import net.minecraft.world.phys.AABB;

public class Frustum {
	private final FrustumIntersection intersection;
	private double camX;
	private double camY;
	private double camZ;

	public Frustum(Matrix4f modelView, Matrix4f projection) {
		this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
	}

	public void prepare(double camX, double camY, double camZ) {
		this.camX = camX;
		this.camY = camY;
		this.camZ = camZ;
	}

	public boolean isVisible(AABB box) {
		return intersection.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
			(float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
	}
}
