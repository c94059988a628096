/*
 * Keeps client-side grapple state for each player entity id, fills it from server state packets,
 * and uses it to steer the local player and to draw beams and anchor seals. receive stores each
 * payload and records when each anchor first appeared. input cancels walking and jumping, turns
 * gravity off and sets velocity while the grapple holds; otherwise it releases the grapple and
 * tells the server. tick releases states that get no refresh for 60 ticks and drops released ones
 * 8 ticks later, which is the window render uses to fade them out. The whole map is cleared
 * whenever the client level changes.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.grapple.GrappleAnchor;
import net.mellanex.dwarfstyranny.grapple.GrappleController;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.network.GrappleReleasePayload;
import net.mellanex.dwarfstyranny.network.GrappleStatePayload;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class GrappleClient {
	/**
	 * Record for one player: the latest payload, the game time each anchor was first seen, the
	 * time of the last payload, and the release time, which stays -1 while the grapple is active.
	 */
	private static final class State {
		GrappleStatePayload data;
		final Map<GrappleAnchor, Long> births = new HashMap<>();
		long received;
		long released = -1L;
	}

	/**
	 * Keyed by player entity id; receive defers its writes through enqueueWork so they run on the
	 * same thread as the event handlers.
	 */
	private static final Map<Integer, State> STATES = new HashMap<>();
	/**
	 * The level the map belongs to, compared by identity, so a new level or a null level empties
	 * the map.
	 */
	private static ClientLevel lastLevel;

	/**
	 * Reports 0 unless the state is in the current level and not yet released, so a stale or
	 * fading state counts no anchors.
	 */
	public static int anchorCount(int player) {
		var state = STATES.get(player);
		return lastLevel == Minecraft.getInstance().level && state != null && state.released < 0L
				? state.data.anchors().size()
				: 0;
	}

	/**
	 * Every entry point calls this first, so no state survives a world change.
	 */
	private static void level(ClientLevel level) {
		if (lastLevel != level) {
			STATES.clear();
			lastLevel = level;
		}
	}

	public static void receive(GrappleStatePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			var minecraft = Minecraft.getInstance();
			level(minecraft.level);
			if (lastLevel == null) {
				return;
			}
			var now = lastLevel.getGameTime();
			var state = STATES.get(payload.player());
			// An empty anchor list ends the grapple; the local player's gravity flag is restored
			// even when no state was held.
			if (payload.anchors().isEmpty()) {
				if (state != null)
					release(state, now);
				if (minecraft.player != null && minecraft.player.getId() == payload.player())
					minecraft.player.setNoGravity(payload.previousNoGravity());
				return;
			}
			// A released state is only fading out, so a new grapple gets a fresh State and its
			// beams animate again from the start.
			if (state == null || state.released >= 0L) {
				state = new State();
				STATES.put(payload.player(), state);
			}
			state.data = payload;
			state.received = now;
			// Births of vanished anchors are dropped, and anchors already known keep their old
			// time so their extension animation does not restart; e.g. {A,B} followed by {B,C}
			// drops A, keeps B's time and stamps C with now.
			state.births.keySet().retainAll(payload.anchors());
			for (var anchor : payload.anchors())
				state.births.putIfAbsent(anchor, now);
		});
	}

	/**
	 * Only the first call sets the release time, so repeated calls do not push back the fade in
	 * render or the removal in tick; gravity and fall distance are restored only when the state
	 * belongs to the local player.
	 */
	private static void release(State state, long now) {
		if (state.released >= 0L)
			return;
		state.released = now;
		var player = Minecraft.getInstance().player;
		if (player != null && player.getId() == state.data.player()) {
			player.setNoGravity(state.data.previousNoGravity());
			player.fallDistance = 0F;
		}
	}

	@SubscribeEvent
	public static void input(MovementInputUpdateEvent event) {
		level(Minecraft.getInstance().level);
		var state = STATES.get(event.getEntity().getId());
		if (state == null || state.released >= 0L || lastLevel == null)
			return;
		var player = event.getEntity();
		// Sneaking, death, riding, spectating, creative flight, elytra flight, or the grapple gun
		// leaving the recorded hand each end the grapple locally and send a release to the server.
		if (event.getInput().shiftKeyDown || !player.isAlive() || player.isPassenger()
				|| player.isSpectator() || player.getAbilities().flying || player.isFallFlying()
				|| !player.getItemInHand(state.data.hand()).is(DwarfsTyrannyModItems.GRAPPLE_GUN.get())) {
			release(state, lastLevel.getGameTime());
			PacketDistributor.sendToServer(new GrappleReleasePayload());
			return;
		}
		var input = event.getInput();
		// Walk and jump input is cleared so the keys do not fight the pull.
		input.forwardImpulse = 0F;
		input.leftImpulse = 0F;
		input.jumping = false;
		player.setNoGravity(true);
		// Fall distance is reset every tick so the pull builds up no fall damage.
		player.fallDistance = 0F;
		// GrappleController derives the new velocity from position, target and current motion.
		player.setDeltaMovement(GrappleController.velocity(
				player.position(), state.data.target(), player.getDeltaMovement()));
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		var minecraft = Minecraft.getInstance();
		level(minecraft.level);
		if (lastLevel == null || minecraft.isPaused())
			return;
		var now = lastLevel.getGameTime();
		for (var state : STATES.values()) {
			// A state with no payload for over 60 ticks counts as lost; e.g. a state last
			// refreshed at 100 is released at 161.
			if (now - state.received > 60L)
				release(state, now);
		}
		// Released states are removed once more than 8 ticks have passed, matching the 8-tick
		// fade; a release at 200 is removed at 209.
		STATES.values().removeIf(state -> state.released >= 0L && now - state.released > 8L);
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		var minecraft = Minecraft.getInstance();
		level(minecraft.level);
		if (lastLevel == null || STATES.isEmpty())
			return;
		// The partial tick makes time fractional, so the animations move smoothly between ticks.
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		double time = lastLevel.getGameTime() + partial;
		var camera = event.getCamera().getPosition();
		var pose = event.getPoseStack();
		if (pose == null)
			return;
		pose.pushPose();
		// Shifting by the negative camera position lets world coordinates go straight into the
		// vertices.
		pose.translate(-camera.x, -camera.y, -camera.z);
		var buffers = minecraft.renderBuffers().bufferSource();
		var out = buffers.getBuffer(RenderType.lightning());
		var matrix = pose.last().pose();
		for (var state : STATES.values()) {
			// Skips players who are not loaded or are more than 96 blocks from the camera,
			// compared in squared distance.
			if (!(lastLevel.getEntity(state.data.player()) instanceof Player player)
					|| player.distanceToSqr(camera) > 96D * 96D)
				continue;
			var start = NailGunClient.grappleMuzzle(player, state.data.hand(), partial);
			// Fade stays at 1 while active, then falls linearly to 0 over 8 ticks; 4 ticks after
			// release it is 0.5.
			float fade = state.released < 0L
					? 1F
					: (float) Math.max(0D, 1D - (time - state.released) / 8D);
			for (var anchor : state.data.anchors()) {
				// The beam extends over 6 ticks from the anchor's birth with a cubic ease-out; at
				// 3 ticks the raw value 0.5 becomes 1 - 0.125 = 0.875.
				double progress = Math.clamp((time - state.births.get(anchor)) / 6D, 0D, 1D);
				progress = 1D - Math.pow(1D - progress, 3D);
				var end = start.lerp(anchor.point(), progress);
				// Beam alpha ramps three times faster than the extension and is full once eased
				// progress reaches 1/3.
				beam(out, matrix, start, end, time,
						fade * (float) Math.min(1D, progress * 3D));
				// The seal appears only once the beam has nearly reached the anchor.
				if (progress > 0.98D)
					seal(out, matrix, anchor, time, fade);
			}
		}
		pose.popPose();
		// Flushes the lightning buffer so everything queued above is drawn in this stage.
		buffers.endBatch(RenderType.lightning());
	}

	/**
	 * Crosses with the X axis when the direction is near vertical, because crossing with Y would
	 * then give a near-zero vector.
	 */
	private static Vec3 perpendicular(Vec3 direction) {
		return direction.cross(Math.abs(direction.y) > 0.9D
				? new Vec3(1D, 0D, 0D)
				: new Vec3(0D, 1D, 0D)).normalize();
	}

	private static void beam(VertexConsumer out, Matrix4f matrix, Vec3 start, Vec3 end, double time,
			float alpha) {
		var delta = end.subtract(start);
		double length = delta.length();
		// Beams shorter than 0.01 or fully faded draw nothing.
		if (length < 0.01D || alpha <= 0F)
			return;
		var axis = delta.normalize();
		var side = perpendicular(axis);
		var up = axis.cross(side).normalize();
		float pulse = (float) (0.9D + 0.1D * Math.sin(time * 0.15D));
		// Three nested tubes: a wide faint halo, a middle glow and a thin bright core; the outer
		// two pulse with time.
		tube(out, matrix, start, end, 0.085D * pulse, 25, 230, 110, (int) (24F * alpha));
		tube(out, matrix, start, end, 0.038D * pulse, 65, 255, 155, (int) (85F * alpha));
		tube(out, matrix, start, end, 0.012D, 210, 255, 230, (int) (240F * alpha));
		// Spiral resolution is 4 segments per block, clamped to 12..80; 10 blocks gives 40, 2
		// blocks gives 12, 30 blocks gives 80.
		int segments = Math.min(80, Math.max(12, (int) (length * 4D)));
		var previous = start;
		for (int i = 1; i <= segments; i++) {
			double t = (double) i / segments;
			// The angle advances along the beam and shifts with time so the helix seems to turn,
			// and sin(πt) pinches its radius to zero at both ends so it starts and ends on the
			// axis.
			double angle = t * length * 2.4D - time * 0.24D;
			double radius = 0.065D * Math.sin(Math.PI * t);
			var next = start.lerp(end, t)
					.add(side.scale(Math.cos(angle) * radius))
					.add(up.scale(Math.sin(angle) * radius));
			tube(out, matrix, previous, next, 0.008D, 115, 255, 175, (int) (145F * alpha));
			previous = next;
		}
	}

	/**
	 * Draws two rings in the plane of the hit face, lifted 0.025 off the surface; the outer ring
	 * turns the other way at 0.7 speed with 65% alpha.
	 */
	public static void seal(VertexConsumer out, Matrix4f matrix, GrappleAnchor anchor, double time,
			float alpha) {
		var normal = Vec3.atLowerCornerOf(anchor.face().getNormal());
		var center = anchor.point().add(normal.scale(0.025D));
		var side = perpendicular(normal);
		var up = normal.cross(side);
		double pulse = 1D + 0.035D * Math.sin(time * 0.12D);
		ring(out, matrix, center, side, up, 0.15D * pulse, 0.008D, 0.035D, time, alpha);
		ring(out, matrix, center, side, up, 0.24D * pulse, 0.004D, 0.02D,
				-time * 0.7D, alpha * 0.65F);
	}

	/**
	 * Draws 96 angular steps times 5 radial bands as quads; opacity rises from 0 at the outer
	 * edges to 225 at the core, and glow varies by ±15% around the ring, turning with time. With
	 * radius 0.15, core 0.008 and halo 0.035 the band edges are 0.115, 0.134, 0.142, 0.158, 0.166
	 * and 0.185.
	 */
	private static void ring(VertexConsumer out, Matrix4f matrix, Vec3 center, Vec3 side, Vec3 up,
			double radius, double core, double halo, double time, float alpha) {
		double[] radii = { radius - halo, radius - core * 2D, radius - core, radius + core,
				radius + core * 2D, radius + halo };
		int[] opacity = { 0, 55, 225, 225, 55, 0 };
		int[] red = { 30, 55, 195, 195, 55, 30 };
		int[] blue = { 100, 140, 220, 220, 140, 100 };
		for (int i = 0; i < 96; i++) {
			double a = Math.PI * 2D * i / 96D;
			double b = Math.PI * 2D * (i + 1) / 96D;
			var radialA = side.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
			var radialB = side.scale(Math.cos(b)).add(up.scale(Math.sin(b)));
			float glowA = alpha * (float) (0.85D + 0.15D * Math.cos(a - time * 0.07D));
			float glowB = alpha * (float) (0.85D + 0.15D * Math.cos(b - time * 0.07D));
			for (int band = 0; band < radii.length - 1; band++) {
				vertex(out, matrix, center.add(radialA.scale(radii[band])),
						red[band], 255, blue[band], (int) (opacity[band] * glowA));
				vertex(out, matrix, center.add(radialA.scale(radii[band + 1])),
						red[band + 1], 255, blue[band + 1], (int) (opacity[band + 1] * glowA));
				vertex(out, matrix, center.add(radialB.scale(radii[band + 1])),
						red[band + 1], 255, blue[band + 1], (int) (opacity[band + 1] * glowB));
				vertex(out, matrix, center.add(radialB.scale(radii[band])),
						red[band], 255, blue[band], (int) (opacity[band] * glowB));
			}
		}
	}

	/**
	 * Builds a hexagonal prism from six side quads with no end caps, oriented along start to end.
	 */
	private static void tube(VertexConsumer out, Matrix4f matrix, Vec3 start, Vec3 end, double radius,
			int red, int green, int blue, int alpha) {
		var direction = end.subtract(start).normalize();
		var side = perpendicular(direction);
		var up = direction.cross(side);
		for (int i = 0; i < 6; i++) {
			double a = i * Math.PI / 3D;
			double b = (i + 1) * Math.PI / 3D;
			var offsetA = side.scale(Math.cos(a) * radius).add(up.scale(Math.sin(a) * radius));
			var offsetB = side.scale(Math.cos(b) * radius).add(up.scale(Math.sin(b) * radius));
			vertex(out, matrix, start.add(offsetA), red, green, blue, alpha);
			vertex(out, matrix, start.add(offsetB), red, green, blue, alpha);
			vertex(out, matrix, end.add(offsetB), red, green, blue, alpha);
			vertex(out, matrix, end.add(offsetA), red, green, blue, alpha);
		}
	}

	private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 position, int red, int green,
			int blue, int alpha) {
		out.addVertex(matrix, (float) position.x, (float) position.y, (float) position.z)
				.setColor(red, green, blue, alpha);
	}
}
