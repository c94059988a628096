/*
 * Keeps a client-side visual state per player for the wall crawler effect so that changing the
 * surface turns the camera and body smoothly instead of snapping. Each client player tick updates
 * a Visual, which folds the jump between the old and new surface orientations into camera, body
 * and offset terms. Those terms then decay toward identity or zero over later ticks. Render code
 * calls the rotation and position getters, which interpolate between the pre-decay and post-decay
 * values by partial tick. Movement input is also handled here: the jump key is suppressed while on
 * a non-floor surface, and a fresh press asks to return to the UP surface.
 */
package net.mellanex.dwarfstyranny.client;

import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.mellanex.dwarfstyranny.potion.WallCrawlerMobEffect;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class WallCrawlerClient {
	/**
	 * Previous jump state, shared by all calls, used to detect a rising edge of the jump key.
	 */
	private static boolean wasJumping;
	/**
	 * Weak keys let an entry disappear once its Player object is no longer referenced elsewhere.
	 */
	private static final Map<Player, Visual> VISUALS = new MapMaker().weakKeys().makeMap();

	private static final class Visual {
		private Direction surface;
		private float yaw;
		private float pitch;
		private double halfHeight;
		private float eyeOffset;
		private Vec3 center;
		private Vec3 offset = Vec3.ZERO;
		private Vec3 oldOffset = Vec3.ZERO;
		private final Quaternionf camera = new Quaternionf();
		private final Quaternionf oldCamera = new Quaternionf();
		private final Quaternionf body = new Quaternionf();
		private final Quaternionf oldBody = new Quaternionf();

		private Visual(Player player) {
			surface = WallCrawlerMobEffect.surface(player);
			yaw = player.getYRot();
			pitch = player.getXRot();
			center = player.getBoundingBox().getCenter();
			halfHeight = player.getBoundingBox().getYsize() / 2.0;
			eyeOffset = player.getEyeHeight() - player.getBbHeight() / 2.0F;
		}

		private void update(Player player) {
			Direction next = WallCrawlerMobEffect.surface(player);
			Vec3 nextCenter = player.getBoundingBox().getCenter();
			// A squared distance above 16 means the center moved more than 4 blocks in one tick,
			// which is treated as a teleport, so any running transition is dropped.
			if (center.distanceToSqr(nextCenter) > 16.0) {
				camera.identity();
				body.identity();
				offset = Vec3.ZERO;
			} else if (surface != next) {
				// Multiplying by the old view and the inverse of the new view keeps the rendered
				// rotation unchanged on this tick, because the getters later multiply by the new
				// view.
				camera.mul(view(surface, yaw, pitch)).mul(view(next, player.getYRot(), player.getXRot()).conjugate()).normalize();
				body.mul(view(surface, yaw, 0.0F)).mul(view(next, player.getYRot(), 0.0F).conjugate()).normalize();
				// The offset keeps the rendered center at its old spot while the bounding box has
				// already moved to nextCenter.
				offset = offset.add(center.subtract(nextCenter));
			}
			// The old values are captured before decay, so rendering interpolates across this
			// tick's decay step.
			oldCamera.set(camera);
			oldBody.set(body);
			oldOffset = offset;
			RCDrillClient.smoothOrientation(camera, new Quaternionf(), 0.65F);
			RCDrillClient.smoothOrientation(body, new Quaternionf(), 0.65F);
			// With a factor of 0.65 per tick, a 1-block offset becomes 0.65, then 0.4225, and so
			// on until it is snapped to zero below.
			offset = offset.scale(0.65);
			// A |w| near 1 means the rotation is nearly identity; snapping it lets isActive
			// eventually report false.
			if (Math.abs(camera.w()) > 0.999999F) {
				camera.identity();
			}
			if (Math.abs(body.w()) > 0.999999F) {
				body.identity();
			}
			if (offset.lengthSqr() < 1.0e-8) {
				offset = Vec3.ZERO;
			}
			surface = next;
			yaw = player.getYRot();
			pitch = player.getXRot();
			center = nextCenter;
			halfHeight = player.getBoundingBox().getYsize() / 2.0;
			eyeOffset = player.getEyeHeight() - player.getBbHeight() / 2.0F;
		}
	}

	private static Quaternionf view(Direction surface, float yaw, float pitch) {
		// The surface rotation is applied first, then yaw as pi minus yaw in radians, then pitch
		// as a negative angle in radians.
		return WallCrawlerMobEffect.rotation(surface).rotateY((float)Math.PI - yaw * ((float)Math.PI / 180.0F)).rotateX(-pitch * ((float)Math.PI / 180.0F));
	}

	@SubscribeEvent
	public static void tick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide()) {
			VISUALS.computeIfAbsent(player, Visual::new).update(player);
		}
	}

	public static boolean isActive(Player player) {
		Visual visual = VISUALS.get(player);
		// True while the player is off the UP surface, or while a Visual still shows a non-UP
		// surface or an unfinished transition back to it.
		return WallCrawlerMobEffect.surface(player) != Direction.UP
				|| visual != null
				&& (visual.surface != Direction.UP
				|| Math.abs(visual.oldCamera.w()) < 0.999999F
				|| Math.abs(visual.oldBody.w()) < 0.999999F
				|| visual.oldOffset.lengthSqr() > 0.0);
	}

	public static Direction visualSurface(Player player) {
		// computeIfAbsent creates a Visual when rendering happens before the first tick has stored
		// one.
		return VISUALS.computeIfAbsent(player, Visual::new).surface;
	}

	public static Vec3 centerOffset(Player player, float partialTick) {
		Visual visual = VISUALS.computeIfAbsent(player, Visual::new);
		return visual.oldOffset.lerp(visual.offset, partialTick);
	}

	public static Quaternionf bodyRotation(Player player, float partialTick) {
		Visual visual = VISUALS.computeIfAbsent(player, Visual::new);
		return new Quaternionf(visual.oldBody).slerp(visual.body, partialTick)
				.mul(WallCrawlerMobEffect.rotation(visual.surface))
				.normalize();
	}

	public static Quaternionf cameraRotation(Player player, float partialTick, float yaw, float pitch, float roll) {
		Visual visual = VISUALS.computeIfAbsent(player, Visual::new);
		// When the tick has not yet seen a surface change, the stored yaw and pitch keep the view
		// consistent with the stored surface.
		if (visual.surface != WallCrawlerMobEffect.surface(player)) {
			yaw = visual.yaw;
			pitch = visual.pitch;
		}
		return new Quaternionf(visual.oldCamera).slerp(visual.camera, partialTick)
				.mul(view(visual.surface, yaw, pitch))
				.rotateZ(-roll * ((float)Math.PI / 180.0F))
				.normalize();
	}

	public static Vec3 cameraPosition(Player player, float partialTick) {
		Visual visual = VISUALS.computeIfAbsent(player, Visual::new);
		// The interpolated feet position plus half height is used only while the surfaces agree;
		// otherwise the center stored at the last tick is used.
		Vec3 center = visual.surface == WallCrawlerMobEffect.surface(player)
				? player.getPosition(partialTick).add(0.0, visual.halfHeight, 0.0)
				: visual.center;
		// The eye sits eyeOffset along the body's rotated up axis, so on a wall it lies to the
		// side of the center rather than above it.
		Vec3 eye = new Vec3(bodyRotation(player, partialTick).transform(new Vector3f(0.0F, visual.eyeOffset, 0.0F)));
		return center.add(centerOffset(player, partialTick)).add(eye);
	}

	@SubscribeEvent
	public static void input(MovementInputUpdateEvent event) {
		boolean pressed = event.getInput().jumping && !wasJumping;
		// The edge state is updated before the early return, so a key held while on the floor does
		// not count as a press later.
		wasJumping = event.getInput().jumping;
		if (WallCrawlerMobEffect.surface(event.getEntity()) == Direction.UP) {
			return;
		}
		if (pressed) {
			WallCrawlerMobEffect.request(event.getEntity(), Direction.UP, true);
		}
		// Jumping is cleared on every tick spent on a non-UP surface, including the tick that
		// sends the request.
		event.getInput().jumping = false;
	}
}
