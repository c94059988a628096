/*
 * Draws a pulsing glowing orb as three nested translucent spheres in the lightning render buffer,
 * from a faint wide halo down to a bright core, brighter when more anchors are held.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class GrappleCoreRenderer {
	static void render(PoseStack pose, MultiBufferSource buffers, Vec3 center, float time,
			int anchors) {
		var out = buffers.getBuffer(RenderType.lightning());
		var matrix = pose.last().pose();
		double pulse = 1D + 0.045D * Math.sin(time * 0.13D);
		// The orb glows at 0.55 with no anchors, otherwise at 0.8 plus 0.065 per anchor; 2 anchors
		// give 0.93.
		float intensity = anchors == 0 ? 0.55F : 0.8F + anchors * 0.065F;
		sphere(out, matrix, center, 0.11D * pulse, 35, 255, 125,
				(int) (22F * intensity));
		sphere(out, matrix, center, 0.077D * pulse, 85, 255, 170,
				(int) (80F * intensity));
		sphere(out, matrix, center, 0.055D * pulse, 205, 255, 225,
				(int) (235F * intensity));
	}

	/**
	 * 16 latitude bands from -π/2 to π/2 times 32 longitude steps of π/16 cover the whole sphere,
	 * one quad each.
	 */
	private static void sphere(VertexConsumer out, Matrix4f matrix, Vec3 center, double radius,
			int red, int green, int blue, int alpha) {
		for (int latitude = 0; latitude < 16; latitude++) {
			double a = -Math.PI / 2D + latitude * Math.PI / 16D;
			double b = a + Math.PI / 16D;
			for (int longitude = 0; longitude < 32; longitude++) {
				double u = longitude * Math.PI / 16D;
				double v = u + Math.PI / 16D;
				vertex(out, matrix, center, radius, a, u, red, green, blue, alpha);
				vertex(out, matrix, center, radius, a, v, red, green, blue, alpha);
				vertex(out, matrix, center, radius, b, v, red, green, blue, alpha);
				vertex(out, matrix, center, radius, b, u, red, green, blue, alpha);
			}
		}
	}

	/**
	 * Converts latitude and longitude to a point on the sphere with Y as the vertical axis.
	 */
	private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 center, double radius,
			double latitude, double longitude, int red, int green, int blue, int alpha) {
		double ring = radius * Math.cos(latitude);
		out.addVertex(matrix,
				(float) (center.x + ring * Math.cos(longitude)),
				(float) (center.y + radius * Math.sin(latitude)),
				(float) (center.z + ring * Math.sin(longitude)))
				.setColor(red, green, blue, alpha);
	}
}
