/*
 * Draws the client-side visuals of a nail being recalled, all through the lightning render type:
 * two pulsing rings and a camera-facing glow at the nail head, plus a tapering two-layer ribbon
 * along its recall trail. visualPosition moves positions near the server-side muzzle toward the
 * client's interpolated muzzle, so the effect lines up with the gun the player sees. render
 * applies it to the head and to each trail point. In render, vertex coordinates are relative to
 * the nail's interpolated position, so the supplied pose is expected to sit there. muzzle is a
 * separate entry point that draws a shrinking ring fading over ten ticks.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.entity.NailProjectileEntity;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

import org.joml.Matrix4f;

final class NailRecallRenderer
{
	/**
	 * Applies only while the owner is a player holding the nail gun in the recall hand. The blend
	 * falls linearly from 1 at the server muzzle to 0 at three blocks away. For example, a point
	 * 1.5 blocks away is moved by half of the client-minus-server muzzle offset; points three or
	 * more blocks away are not moved.
	 */
	static Vec3 visualPosition(NailProjectileEntity nail, Vec3 position, float partial)
	{
		if (nail.getOwner() instanceof Player player && player.getItemInHand(nail.recallHand()).is(
				DwarfsTyrannyModItems.NAIL_GUN.get()))
		{
			Vec3 serverMuzzle = Flamethrower.muzzle(player, nail.recallHand());
			double blend = Math.clamp(1.0 - position.distanceTo(serverMuzzle) / 3.0, 0.0, 1.0);
			return position.add(NailGunClient.recallMuzzle(player, nail.recallHand(), partial)
					.subtract(serverMuzzle).scale(blend));
		}
		return position;
	}

	static void render(NailProjectileEntity nail, PoseStack pose, MultiBufferSource buffers, float partial)
	{
		// Nothing is drawn unless the nail is in its recall state.
		if (!nail.recalling()) return;
		Vec3 origin = nail.getPosition(partial);
		Vec3 head = visualPosition(nail, origin, partial);
		VertexConsumer out = buffers.getBuffer(RenderType.lightning());
		Matrix4f matrix = pose.last().pose();
		float age = nail.recallAge(partial);
		// appearance fades the effect in over the first four ticks of recall age.
		float appearance = Math.clamp(age / 4f, 0f, 1f);
		// flight ramps from 0 to 1 over the six ticks after LIFT_TICKS; for example, three ticks
		// after lift it is 0.5.
		float flight = Math.clamp((age - NailProjectileEntity.LIFT_TICKS) / 6f, 0f, 1f);
		// Adding the entity id offsets the phase, so nails recalled together do not pulse in step.
		double phase = age * 0.16 + nail.getId();
		// The head position is converted to origin-relative coordinates and raised 0.09 so the
		// rings sit slightly above the nail.
		Vec3 center = head.subtract(origin).add(0, 0.09, 0);
		// The radius wobbles 0.13 ± 0.012 and shrinks by up to 30% once the nail is fully in
		// flight.
		double radius = (0.13 + 0.012 * Math.sin(phase)) * (1 - flight * 0.3);
		ring(out, matrix, center, new Vec3(1, 0, 0), new Vec3(0, 0, 1), radius, phase, appearance);
		// The second ring's plane spins about the vertical axis with the phase, and its brightness
		// runs the opposite way. It is 0.7 times the size and fades out entirely as flight reaches
		// 1.
		Vec3 side = new Vec3(Math.cos(phase), 0, Math.sin(phase));
		ring(out, matrix, center, side, new Vec3(0, 1, 0), radius * 0.7, -phase,
				appearance * 0.45f * (1f - flight));
		Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
		// The glow disc is oriented by the vector from the head to the camera, so it always faces
		// the viewer.
		glow(out, matrix, center, camera.subtract(head), 0.11, appearance);
		ArrayList<Vec3> points = new ArrayList<>();
		points.add(head);
		double length = 0;
		// Walks the trail from the head outward. Points closer than 0.015 to the last kept point
		// are skipped. The total length is capped at 3.5 blocks by cutting the last segment; for
		// example, with 3.2 already used and a 0.6 step, the point is placed halfway along that
		// step.
		for (Vec3 raw : nail.recallTrail())
		{
			Vec3 point = visualPosition(nail, raw, partial);
			double distance = points.getLast().distanceTo(point);
			if (distance < 0.015) continue;
			if (length + distance > 3.5)
			{
				points.add(points.getLast().lerp(point, (3.5 - length) / distance));
				break;
			}
			points.add(point);
			length += distance;
		}
		// A ribbon needs at least one segment, so a head with no usable trail draws only the rings
		// and glow.
		if (points.size() < 2) return;
		points = smooth(points);
		// A wide, faint violet layer is drawn first, then a narrow, brighter core over it.
		ribbon(out, matrix, points, origin, camera, 0.095, 170, 75, 255, 85);
		ribbon(out, matrix, points, origin, camera, 0.026, 240, 205, 255, 215);
	}

	/**
	 * Runs two passes of corner cutting: each segment is replaced by its quarter and three-quarter
	 * points, and both endpoints are kept. This doubles the point count per pass; for example, 3
	 * points become 6, then 12.
	 */
	private static ArrayList<Vec3> smooth(ArrayList<Vec3> points)
	{
		for (int pass = 0; pass < 2; pass++)
		{
			ArrayList<Vec3> result = new ArrayList<>();
			result.add(points.getFirst());
			for (int i = 0; i < points.size() - 1; i++)
			{
				result.add(points.get(i).lerp(points.get(i + 1), 0.25));
				result.add(points.get(i).lerp(points.get(i + 1), 0.75));
			}
			result.add(points.getLast());
			points = result;
		}
		return points;
	}

	/**
	 * Builds a disc of 32 wedges in the plane perpendicular to view. When view is nearly vertical,
	 * the x axis is used for the cross product so side does not degenerate. Each wedge emits four
	 * vertices with the centre repeated, forming a quad. The centre carries the alpha and the rim
	 * is transparent, which gives a radial falloff.
	 */
	private static void glow(VertexConsumer out, Matrix4f matrix, Vec3 center, Vec3 view, double radius, float alpha)
	{
		Vec3 normal = view.normalize();
		Vec3 side = normal.cross(Math.abs(normal.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
		Vec3 up = side.cross(normal).normalize();
		for (int i = 0; i < 32; i++)
		{
			double a = i * Math.PI / 16, b = (i + 1) * Math.PI / 16;
			Vec3 edgeA = center.add(side.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
			Vec3 edgeB = center.add(side.scale(Math.cos(b) * radius)).add(up.scale(Math.sin(b) * radius));
			vertex(out, matrix, center, 240, 195, 255, (int) (100f * alpha));
			vertex(out, matrix, edgeA, 180, 80, 255, 0);
			vertex(out, matrix, edgeB, 180, 80, 255, 0);
			vertex(out, matrix, center, 240, 195, 255, (int) (100f * alpha));
		}
	}

	/**
	 * fade goes from 1 to 0 over ten ticks of age, shrinking the ring radius from 0.175 to 0.025
	 * and dimming it to nothing.
	 */
	static void muzzle(PoseStack pose, MultiBufferSource buffers, Vec3 center, float age)
	{
		float fade = Math.max(0f, 1f - age / 10f);
		VertexConsumer out = buffers.getBuffer(RenderType.lightning());
		ring(out, pose.last().pose(), center, new Vec3(1, 0, 0), new Vec3(0, 1, 0),
				0.025 + 0.15 * fade, age * 0.2, fade);
	}

	/**
	 * Draws an annulus of 48 segments in the plane spanned by side and up, each split into three
	 * radial bands. The outer edges are transparent and the middle band is opaque at 190, which
	 * gives soft edges 0.022 wide around a 0.008 core. The inner radius is clamped at zero.
	 * Brightness varies around the ring between 0.7 and 1.0 of alpha, peaking at angle phase.
	 */
	private static void ring(VertexConsumer out, Matrix4f matrix, Vec3 center, Vec3 side, Vec3 up, double radius,
			double phase, float alpha)
	{
		double[] radii = {Math.max(0, radius - 0.026), radius - 0.004, radius + 0.004, radius + 0.026};
		int[] opacity = {0, 190, 190, 0};
		for (int i = 0; i < 48; i++)
		{
			double a = i * Math.PI / 24, b = (i + 1) * Math.PI / 24;
			Vec3 radialA = side.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
			Vec3 radialB = side.scale(Math.cos(b)).add(up.scale(Math.sin(b)));
			float glowA = alpha * (float) (0.7 + 0.3 * Math.cos(a - phase));
			float glowB = alpha * (float) (0.7 + 0.3 * Math.cos(b - phase));
			for (int band = 0; band < 3; band++)
			{
				vertex(out, matrix, center.add(radialA.scale(radii[band])), 200, 115, 255,
						(int) (opacity[band] * glowA));
				vertex(out, matrix, center.add(radialA.scale(radii[band + 1])), 200, 115, 255,
						(int) (opacity[band + 1] * glowA));
				vertex(out, matrix, center.add(radialB.scale(radii[band + 1])), 200, 115, 255,
						(int) (opacity[band + 1] * glowB));
				vertex(out, matrix, center.add(radialB.scale(radii[band])), 200, 115, 255,
						(int) (opacity[band] * glowB));
			}
		}
	}

	/**
	 * The whole path length is measured first so each point's fade is the fraction of length still
	 * ahead of it: 1 at the head and 0 at the tail. Each point gets a cross-section five offsets
	 * wide, and four quads join it to the previous point's cross-section. Those quads are
	 * transparent at the edges and full strength at the centre.
	 */
	private static void ribbon(VertexConsumer out, Matrix4f matrix, ArrayList<Vec3> points, Vec3 origin, Vec3 camera,
			double width, int red, int green, int blue, int alpha)
	{
		Vec3 previousPoint = null, previousOffset = null, previousSide = null;
		int previousAlpha = alpha;
		double total = 0, traveled = 0;
		for (int i = 1; i < points.size(); i++) total += points.get(i).distanceTo(points.get(i - 1));
		double[] bands = {-1, -0.4, 0, 0.4, 1};
		float[] strength = {0f, 0.6f, 1f, 0.6f, 0f};
		for (int i = 0; i < points.size(); i++)
		{
			Vec3 point = points.get(i);
			Vec3 tangent = points.get(Math.min(i + 1, points.size() - 1)).subtract(points.get(Math.max(0, i - 1)));
			// The side vector is perpendicular to both the tangent and the view direction, so the
			// ribbon faces the camera. If the tangent is zero or points at the camera, the
			// normalized result is near zero, and the previous side or a horizontal fallback is
			// used.
			Vec3 side = tangent.cross(camera.subtract(point)).normalize();
			if (side.lengthSqr() < 1.0E-3) side = previousSide != null
					? previousSide : tangent.cross(new Vec3(0, 1, 0)).normalize();
			// Flipping a side that points opposite to the previous one keeps consecutive
			// cross-sections from crossing and twisting the strip.
			if (previousSide != null && side.dot(previousSide) < 0) side = side.scale(-1);
			if (i > 0) traveled += point.distanceTo(points.get(i - 1));
			float fade = (float) Math.max(0, 1 - traveled / Math.max(0.001, total));
			// Width scales with sqrt(fade) and opacity with a smoothstep of fade. Halfway along,
			// for example, the width is about 0.71 of full and the opacity 0.5.
			float smoothFade = fade * fade * (3f - 2f * fade);
			Vec3 offset = side.scale(width * Math.sqrt(fade));
			Vec3 relative = point.subtract(origin);
			int opacity = (int) (alpha * smoothFade);
			if (previousPoint != null) for (int band = 0; band < bands.length - 1; band++)
			{
				vertex(out, matrix, previousPoint.add(previousOffset.scale(bands[band])), red, green, blue,
						(int) (previousAlpha * strength[band]));
				vertex(out, matrix, previousPoint.add(previousOffset.scale(bands[band + 1])), red, green, blue,
						(int) (previousAlpha * strength[band + 1]));
				vertex(out, matrix, relative.add(offset.scale(bands[band + 1])), red, green, blue,
						(int) (opacity * strength[band + 1]));
				vertex(out, matrix, relative.add(offset.scale(bands[band])), red, green, blue,
						(int) (opacity * strength[band]));
			}
			previousPoint = relative;
			previousOffset = offset;
			previousSide = side;
			previousAlpha = opacity;
		}
	}

	/**
	 * Positions are transformed by the pose matrix, and colour channels are 0–255 integers.
	 */
	private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 p, int r, int g, int b, int a)
	{
		out.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
	}
}
