/*
 * Keeps client-side flamethrower visuals in sync with server shot packets and with the item
 * renderer. receive records a short-lived emitter per shooter id, and for flame shots by a player
 * it also records a heat entry and a loop sound. tick ramps heat and firing levels, expires stale
 * entries and spawns jet particles from each live emitter. Render hooks must run between
 * beginItemRender and endItemRender so they know whose item is drawn. captureMuzzle stores the
 * drawn barrel tip in world space for tick to use. Every map is cleared whenever the client level
 * changes.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.client.particle.FlamethrowerGasParticle;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.gas.FlamethrowerGas;
import net.mellanex.dwarfstyranny.gas.FlamethrowerMuzzle;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModParticleTypes;
import net.mellanex.dwarfstyranny.network.FlamethrowerVisualPayload;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-only hooks for the Flamethrower: the crossbow hold pose, the firing
 * hand sway, the heated item and tank rendering, the pilot flame, the loop
 * sound and the jet particles spawned from the captured barrel tip.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class FlamethrowerClient {
	/**
	 * The latest shot from one shooter, and the game tick at which it stops spawning particles;
	 * tick removes it once the game time reaches until.
	 */
	private record Emitter(FlamethrowerVisualPayload shot, long until) {
	}

	/**
	 * A barrel tip position in world space and the game tick it was captured on; tick drops it
	 * once it is more than two ticks old.
	 */
	private record Muzzle(Vec3 position, long tick) {
	}

	/**
	 * Keyed by shooter entity id, so a new shot replaces that shooter's previous emitter.
	 */
	private static final Map<Integer, Emitter> EMITTERS = new HashMap<>();
	private static final Map<Long, Muzzle> MUZZLES = new HashMap<>();
	/**
	 * Base of the pilot flame cards, in the item model's own coordinates.
	 */
	private static final Vec3 PIPE_TOP_NORTH = new Vec3(0.5, 0.125, -0.375);
	/**
	 * Loop sounds keyed by shooter entity id; tick prunes the stopped ones.
	 */
	private static final Map<Integer, FlamethrowerLoopSound> SOUNDS = new HashMap<>();

	// Heat glow of one player's hand, rising while firing and cooling afterwards.
	private static final class Heat {
		final Player player;
		final InteractionHand hand;
		/**
		 * Heat level from 0 to 1 on the previous and current tick; rendering interpolates between
		 * the two.
		 */
		float previous;
		float value;
		/**
		 * Last game tick on which a received flame shot still counts as firing.
		 */
		long until;

		Heat(Player player, InteractionHand hand) {
			this.player = player;
			this.hand = hand;
		}
	}

	/**
	 * Keyed by muzzleKey(entity id, hand).
	 */
	private static final Map<Long, Heat> HEAT = new HashMap<>();

	/**
	 * The entity whose held item is being rendered, or null outside beginItemRender/endItemRender;
	 * every render hook returns early while it is null.
	 */
	private static LivingEntity renderedEntity;

	public static void beginItemRender(LivingEntity entity) {
		renderedEntity = entity;
	}

	public static void endItemRender() {
		renderedEntity = null;
	}

	/**
	 * Returns true only when it drew the item itself with the heat material and tank; false leaves
	 * normal rendering to the caller. The hand comes from matching the drawn side to the main arm:
	 * a left-handed entity drawn in THIRD_PERSON_RIGHT_HAND gives right=true against false, so
	 * OFF_HAND.
	 */
	public static boolean renderHeatedItem(ItemStack stack, ItemDisplayContext display, boolean leftHand,
			BakedModel model, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		if (renderedEntity == null) {
			return false;
		}
		if (!display.firstPerson() && display != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				&& display != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
			return false;
		}
		boolean right = display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		InteractionHand hand = right == (renderedEntity.getMainArm() == HumanoidArm.RIGHT)
				? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
		Heat heat = HEAT.get(muzzleKey(renderedEntity.getId(), hand));
		if (heat == null) {
			return false;
		}
		float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
		// A null material means there is nothing heated to draw, so normal rendering takes over.
		RenderType material = FlamethrowerHeatRenderer.material(Mth.lerp(partial, heat.previous, heat.value));
		if (material == null) {
			return false;
		}
		pose.pushPose();
		// Applies the display transform, which may return a different model, then shifts the
		// model's 0..1 cube so it is centred on the origin.
		model = ClientHooks.handleCameraTransforms(pose, model, display, leftHand);
		pose.translate(-0.5f, -0.5f, -0.5f);
		FlamethrowerHeatRenderer.render(model, pose, buffers, material, light, overlay);
		renderTank(stack, display, pose, buffers, light);
		pose.popPose();
		return true;
	}

	@SubscribeEvent
	public static void reloadTextures(RegisterClientReloadListenersEvent event) {
		// Runs the heat renderer's reset on the client thread after every resource reload.
		event.registerReloadListener((ResourceManagerReloadListener) resources ->
				Minecraft.getInstance().execute(FlamethrowerHeatRenderer::reset));
	}

	public static void captureHeldMuzzle(ItemStack stack, ItemDisplayContext display, boolean leftHand, PoseStack pose) {
		if (renderedEntity == null || !stack.is(DwarfsTyrannyModItems.FLAMETHROWER.get())) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		// The push and pop keep the caller's pose unchanged; only the muzzle capture sees the
		// applied transform.
		BakedModel model = minecraft.getItemRenderer().getModel(stack, renderedEntity.level(), renderedEntity,
				renderedEntity.getId() + display.ordinal());
		pose.pushPose();
		model.applyTransform(display, pose, leftHand);
		pose.translate(-0.5f, -0.5f, -0.5f);
		captureMuzzle(display, pose);
		pose.popPose();
	}

	/**
	 * The pilot flame is drawn only for the flamethrower item, and the tank only while displayed
	 * fuel is above zero. Tank time is game time modulo 24000, or 0 with no level.
	 */
	public static void renderTank(ItemStack stack, ItemDisplayContext display, PoseStack pose,
			MultiBufferSource buffers, int light) {
		if (stack.is(DwarfsTyrannyModItems.FLAMETHROWER.get())) {
			renderPilotFlame(display, pose, buffers);
		}
		Minecraft minecraft = Minecraft.getInstance();
		float fill = Flamethrower.displayedFuel(stack);
		if (fill <= 0.0f) {
			return;
		}
		float time = minecraft.level == null ? 0.0f : minecraft.level.getGameTime() % 24000L;
		FlamethrowerTankRenderer.render(pose, buffers, fill, light, time);
	}

	private static void renderPilotFlame(ItemDisplayContext display, PoseStack pose,
			MultiBufferSource buffers) {
		// The pilot flame is hidden while the entity sneaks.
		if (renderedEntity == null || renderedEntity.isShiftKeyDown()) {
			return;
		}
		if (!display.firstPerson() && display != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				&& display != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
			return;
		}
		// Two crossed translucent cards standing on the pipe top, drawn in
		// the item's model space so they follow the rendered item.
		RenderType material = RenderType.entityTranslucentEmissive(
				ResourceLocation.withDefaultNamespace("textures/particle/flame.png"), false);
		VertexConsumer out = buffers.getBuffer(material);
		float time = renderedEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
		// Width sways by ±8% around 0.075 and height by ±10% around 0.18, at different rates, so
		// the flame flickers.
		float width = 0.075f * (1.0f + 0.08f * (float) Math.sin(time * 0.7));
		float height = 0.18f * (1.0f + 0.1f * (float) Math.sin(time * 0.5));
		// Plane 0 spans x and plane 1 spans z. Vertices go bottom-left, bottom-right, top-right,
		// top-left, and v=0 sits at the top so the texture stands upright.
		for (int plane = 0; plane < 2; plane++) {
			for (int vertex = 0; vertex < 4; vertex++) {
				boolean right = vertex == 1 || vertex == 2;
				boolean top = vertex >= 2;
				float side = right ? width : -width;
				out.addVertex(pose.last(), (float) PIPE_TOP_NORTH.x + (plane == 0 ? side : 0.0f),
								(float) PIPE_TOP_NORTH.y + (top ? height : 0.0f),
								(float) PIPE_TOP_NORTH.z + (plane == 1 ? side : 0.0f))
						.setColor(0xFFFFFFFF).setUv(right ? 1.0f : 0.0f, top ? 0.0f : 1.0f)
						.setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
						.setNormal(pose.last(), plane == 1 ? 1.0f : 0.0f, 0.0f, plane == 0 ? 1.0f : 0.0f);
			}
		}
	}

	/**
	 * Entity id in the high 32 bits, hand ordinal in the low bits; for example, id 5 with OFF_HAND
	 * gives 0x0000000500000001.
	 */
	private static long muzzleKey(int entity, InteractionHand hand) {
		return ((long) entity << 32) | hand.ordinal();
	}

	/**
	 * Smoothed firing level of the local player per hand, indexed by ordinal; previousFiring holds
	 * last tick's value for interpolation.
	 */
	private static final float[] firing = new float[InteractionHand.values().length];
	private static final float[] previousFiring = new float[InteractionHand.values().length];

	/**
	 * World view and projection from captureWorld; modelPointToWorld needs them to map
	 * first-person points, so they must be captured before the hand renders.
	 */
	private static final Matrix4f worldProjection = new Matrix4f();
	private static final Matrix4f worldView = new Matrix4f();

	public static void captureWorld(Matrix4f view, Matrix4f projection) {
		worldView.set(view);
		worldProjection.set(projection);
	}

	private static ClientLevel lastLevel;

	/**
	 * Any change of level, including to or from null, stops every loop sound and clears all
	 * per-entity state, so ids from the old level never carry over.
	 */
	private static void checkLevel(ClientLevel level) {
		if (lastLevel != level) {
			SOUNDS.values().forEach(sound -> Minecraft.getInstance().getSoundManager().stop(sound));
			SOUNDS.clear();
			EMITTERS.clear();
			MUZZLES.clear();
			HEAT.clear();
			lastLevel = level;
			Arrays.fill(firing, 0.0f);
			Arrays.fill(previousFiring, 0.0f);
		}
	}

	/**
	 * Runs on the client thread. Each shot keeps its emitter alive for SHOT_INTERVAL ticks, so
	 * steady firing needs a packet at least that often. Flame shots from a player also keep the
	 * heat rising one tick past the emitter and keep a loop sound playing; gas shots do neither.
	 */
	public static void receive(FlamethrowerVisualPayload shot, IPayloadContext context) {
		context.enqueueWork(() -> {
			ClientLevel level = Minecraft.getInstance().level;
			checkLevel(level);
			if (level != null) {
				EMITTERS.put(shot.shooter(), new Emitter(shot, level.getGameTime() + Flamethrower.SHOT_INTERVAL));
				if (!shot.gas()) {
					Entity entity = level.getEntity(shot.shooter());
					if (entity instanceof Player player) {
						HEAT.computeIfAbsent(muzzleKey(player.getId(), shot.hand()), key -> new Heat(player, shot.hand()))
								.until = level.getGameTime() + Flamethrower.SHOT_INTERVAL + 1L;
						FlamethrowerLoopSound sound = SOUNDS.get(shot.shooter());
						// A sound that is still playing is refreshed with the hand instead of
						// starting a second one.
						if (sound != null && !sound.isStopped()) {
							sound.refresh(shot.hand());
						} else {
							sound = new FlamethrowerLoopSound(player, shot.hand());
							SOUNDS.put(shot.shooter(), sound);
							Minecraft.getInstance().getSoundManager().play(sound);
						}
					}
				}
			}
		});
	}

	/**
	 * Converts the flamethrower's BARREL_END under the current pose to world space and stamps it
	 * with the game time, so tick can use it as the jet origin.
	 */
	public static void captureMuzzle(ItemDisplayContext display, PoseStack pose) {
		Minecraft minecraft = Minecraft.getInstance();
		if (renderedEntity == null || minecraft.level == null || minecraft.player == null) {
			return;
		}
		if (!display.firstPerson() && display != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				&& display != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
			return;
		}
		checkLevel(minecraft.level);
		boolean right = display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		InteractionHand hand = right == (renderedEntity.getMainArm() == HumanoidArm.RIGHT)
				? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
		Vec3 world = modelPointToWorld(Flamethrower.BARREL_END, display.firstPerson(), pose);
		MUZZLES.put(muzzleKey(renderedEntity.getId(), hand), new Muzzle(world, minecraft.level.getGameTime()));
	}

	public static Vec3 modelPointToWorld(Vec3 tip, boolean firstPerson, PoseStack pose) {
		Minecraft minecraft = Minecraft.getInstance();
		// Transform the model-space tip by the current pose; in first person
		// the hand is drawn with its own projection, so the point is mapped
		// back into the world view before being offset from the camera.
		Vector3f point = pose.last().pose().transformPosition(new Vector3f((float) tip.x, (float) tip.y, (float) tip.z));
		if (firstPerson) {
			point = FlamethrowerMuzzle.toWorldOffset(point,
					RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), worldView, worldProjection);
		}
		// The transformed point is relative to the camera, so adding the camera position gives the
		// absolute world position.
		return minecraft.gameRenderer.getMainCamera().getPosition()
				.add(point.x, point.y, point.z);
	}

	@SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		checkLevel(level);
		// Nothing advances or spawns while the game is paused.
		if (level == null || minecraft.isPaused()) {
			return;
		}
		SOUNDS.values().removeIf(AbstractTickableSoundInstance::isStopped);
		// Heat rises while the player is firing and cools otherwise; the
		// local player must also still be using the item in that hand.
		HEAT.values().removeIf(heat -> {
			// Entries are dropped once the player is gone or dead, or no longer holds the
			// flamethrower in that hand.
			if (heat.player.isRemoved() || !heat.player.isAlive()
					|| !heat.player.getItemInHand(heat.hand).is(DwarfsTyrannyModItems.FLAMETHROWER.get())) {
				return true;
			}
			heat.previous = heat.value;
			// Other players count as firing only until heat.until. The local player must also
			// still be using the item in that hand.
			boolean active = level.getGameTime() <= heat.until
					&& (heat.player != minecraft.player
					|| heat.player.isUsingItem() && heat.player.getUsedItemHand() == heat.hand);
			// Heating adds 1/24 per tick, so 24 ticks from cold to full; cooling takes 0.025, so
			// 40 ticks back to zero.
			heat.value = Math.clamp(heat.value + (active ? 0.041666668f : -0.025f), 0.0f, 1.0f);
			// Removed once it has stayed at zero for a tick while inactive.
			return heat.previous == 0.0f && heat.value == 0.0f && !active;
		});
		for (InteractionHand hand : InteractionHand.values()) {
			int index = hand.ordinal();
			previousFiring[index] = firing[index];
			Player player = minecraft.player;
			boolean active = player != null && player.isUsingItem() && player.getUsedItemHand() == hand
					&& player.getItemInHand(hand).is(DwarfsTyrannyModItems.FLAMETHROWER.get())
					&& !player.isUnderWater()
					&& (player.isCreative() || Flamethrower.displayedFuel(player.getItemInHand(hand)) > 0.0f);
			// Moves 40% of the way to the target each tick; from rest while firing: 0.4, 0.64,
			// 0.784, and so on.
			firing[index] += ((active ? 1.0f : 0.0f) - firing[index]) * 0.4f;
		}
		EMITTERS.entrySet().removeIf(entry -> entry.getValue().until <= level.getGameTime());
		MUZZLES.entrySet().removeIf(entry -> level.getGameTime() - entry.getValue().tick > 2L);
		for (Emitter emitter : EMITTERS.values()) {
			FlamethrowerVisualPayload shot = emitter.shot;
			if (!(level.getEntity(shot.shooter()) instanceof Player player)
					|| !player.getItemInHand(shot.hand()).is(DwarfsTyrannyModItems.FLAMETHROWER.get())) {
				continue;
			}
			if (!shot.gas()) {
				// until is the receive tick plus SHOT_INTERVAL, so step counts ticks since
				// receipt, starting at 0. The particle index step*4+i keeps seeded velocities in
				// order: one tick in, the indices are 4 to 7.
				int step = (int) (level.getGameTime() - emitter.until + Flamethrower.SHOT_INTERVAL);
				for (int i = 0; i < 4; i++) {
					Vec3 velocity = Flamethrower.flameVelocity(
							shot.direction(), shot.seed(), step * 4 + i);
					level.addParticle(DwarfsTyrannyModParticleTypes.FLAMETHROWER_FLAME.get(),
							shot.origin().x, shot.origin().y, shot.origin().z,
							velocity.x, velocity.y, velocity.z);
				}
				continue;
			}
			// Gas jets start at the computed muzzle. A captured muzzle replaces it only when it is
			// within 3 blocks of the eyes (squared distance under 9).
			Vec3 origin = Flamethrower.muzzle(player, shot.hand());
			// The local player's own look direction is used so the jet follows the camera between
			// packets.
			Vec3 direction = player == minecraft.player ? player.getLookAngle() : shot.direction();
			Muzzle muzzle = MUZZLES.get(muzzleKey(player.getId(), shot.hand()));
			if (muzzle != null && muzzle.position.distanceToSqr(player.getEyePosition()) < 9) {
				origin = muzzle.position;
			}
			// No gas spawns this tick when clipJet reports anything between the eyes and the
			// origin.
			if (GasPropulsion.clipJet(level, player.getEyePosition(), origin).getType() != HitResult.Type.MISS) {
				continue;
			}
			// Builds a frame around the direction. When aiming straight up or down the cross
			// product is near zero, so +X stands in.
			Vec3 right = direction.cross(new Vec3(0, 1, 0));
			if (right.lengthSqr() < 0.001) {
				right = new Vec3(1, 0, 0);
			}
			right = right.normalize();
			Vec3 up = right.cross(direction).normalize();
			for (int i = 0; i < 4; i++) {
				double angle = level.random.nextDouble() * Math.PI * 2;
				// The square root spreads offsets evenly over a disc of radius CONE_SLOPE; the
				// result is renormalised to FLAME_SPEED.
				double radius = Math.sqrt(level.random.nextDouble()) * Flamethrower.CONE_SLOPE;
				Vec3 velocity = direction.add(right.scale(Math.cos(angle) * radius))
						.add(up.scale(Math.sin(angle) * radius)).normalize().scale(Flamethrower.FLAME_SPEED);
				int step = (int) (level.getGameTime() - emitter.until + Flamethrower.SHOT_INTERVAL);
				// One gas particle per cloud id, spraying from the muzzle
				// with a range derived from the shot seed.
				if (shot.clouds().length == FlamethrowerGas.RANGE_BANDS) {
					FlamethrowerGasParticle.spray(level, origin, velocity, shot.clouds()[i],
							FlamethrowerGas.particleRange(shot.seed(), step * 4 + i));
				}
			}
		}
    }

	@SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
		event.registerItem(new IClientItemExtensions() {
			// While firing, the first-person hand shakes slightly and is
			// pushed back; the effect eases in and out with the firing level.
			@Override
			public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
					ItemStack stack, float partial, float equip, float swing) {
				int index = (arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)
						.ordinal();
				// All sway and push-back below scale with this interpolated firing level, so they
				// vanish when not firing.
				float firingNow = Mth.lerp(partial, previousFiring[index], firing[index]);
				float clock = player.tickCount + partial;
				// Mirrors the sideways sway for the left arm.
				float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
				pose.translate(
						side * Math.sin(clock * 2.1) * 0.004 * firingNow,
						Math.sin(clock * 2.7) * 0.005 * firingNow,
						(0.025 + Math.sin(clock * 1.57) * 0.009) * firingNow);
				pose.mulPose(Axis.XP.rotationDegrees((1.2f + (float) Math.sin(clock * 1.8) * 0.35f) * firingNow));
				pose.mulPose(Axis.ZP
						.rotationDegrees(side * (float) Math.sin(clock * 2.1) * 0.3f * firingNow));
				// Returning false still lets the default hand transform apply after these offsets.
				return false;
			}

			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
				// Every hand holding the flamethrower uses the crossbow hold pose.
				return HumanoidModel.ArmPose.CROSSBOW_HOLD;
			}
		}, DwarfsTyrannyModItems.FLAMETHROWER.get());
    }
}
