// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void translate(float x, float y, float z) {
		last().pose.translate(x, y, z);
	}

	public void scale(float x, float y, float z) {
		Pose pose = last();
		pose.pose.scale(x, y, z);
		// The normal matrix takes the inverse scale, and only the sign of a uniform one.
		if (x == y && y == z) {
			if (x < 0) pose.normal.scale(-1);
		} else {
			pose.normal.scale(1 / x, 1 / y, 1 / z);
		}
	}

	public void mulPose(Quaternionf rotation) {
		Pose pose = last();
		pose.pose.rotate(rotation);
		pose.normal.rotate(rotation);
	}

	public void rotateAround(Quaternionf rotation, float x, float y, float z) {
		Pose pose = last();
		pose.pose.rotateAround(rotation, x, y, z);
		pose.normal.rotate(rotation);
	}

	public void mulPose(Matrix4f matrix) {
		Pose pose = last();
		pose.pose.mul(matrix);
		pose.normal.mul(new Matrix3f(matrix).invert().transpose());
	}

	public void pushPose() {
		poses.addLast(last().copy());
	}

	public void popPose() {
		poses.removeLast();
	}

	public Pose last() {
		return poses.getLast();
	}

	public boolean clear() {
		return poses.size() == 1;
	}

	public void setIdentity() {
		last().pose.identity();
		last().normal.identity();
	}

	public static final class Pose {
		final Matrix4f pose;
		final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}

		public Vector3f transformNormal(float x, float y, float z, Vector3f destination) {
			return normal.transform(x, y, z, destination).normalize();
		}

		public Pose copy() {
			return new Pose(new Matrix4f(pose), new Matrix3f(normal));
		}
	}
}
