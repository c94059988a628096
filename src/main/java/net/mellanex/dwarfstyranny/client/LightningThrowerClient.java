/*
 * Drives the client-side visuals of the lightning thrower: barrel spin, recoil, muzzle tracking
 * and the bolts of each shot. A server payload reaches receive, which stores a Shot under a key
 * made from shooter id and hand, sets that barrel's Rotor to full speed and spawns bursts and
 * sparks. Each client tick expires old shots and muzzle positions and advances or drops rotors.
 * renderItem, called while begin has set the holding entity, draws body and spinning barrel and
 * records the muzzle's world position. renderLightning later starts each bolt from that position.
 * All maps are emptied whenever the ClientLevel instance changes.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.item.LightningThrowerItem;
import net.mellanex.dwarfstyranny.network.GalvanicVisualPayload;
import net.mellanex.dwarfstyranny.network.LightningThrowerVisualPayload;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class LightningThrowerClient {
	/**
	 * Body and barrel are separate standalone models, registered in models, so the barrel can be
	 * rotated on its own.
	 */
	private static final ModelResourceLocation BODY = ModelResourceLocation.standalone(ResourceLocation.parse("dwarfs_tyranny:item/lightning_thrower_body"));
	private static final ModelResourceLocation BARREL = ModelResourceLocation.standalone(ResourceLocation.parse("dwarfs_tyranny:item/lightning_thrower_barrel"));
	/**
	 * Top barrel speed in degrees per tick; SPIN_DECAY multiplies the speed once per tick while
	 * not charging.
	 */
	private static final float MAX_SPIN_SPEED = 72F;
	private static final float SPIN_DECAY = 0.94F;

	private static final class Rotor {
		float angle;
		float previousAngle;
		float speed;

		/**
		 * While charging, speed rises by MAX_SPIN_SPEED / CHARGE_TICKS per tick and reaches the
		 * cap after CHARGE_TICKS ticks. Otherwise 72 decays to 67.68, then 63.62, and so on, and
		 * snaps to 0 below 0.1. previousAngle is wrapped before speed is added so interpolation
		 * never crosses a jump: 350 becomes 422, then 62 becomes 134.
		 */
		void tick(boolean charging) {
			previousAngle = angle % 360F;
			speed = charging ? Math.min(MAX_SPIN_SPEED, speed + MAX_SPIN_SPEED / LightningThrowerItem.CHARGE_TICKS) : speed * SPIN_DECAY;
			if (speed < 0.1F)
				speed = 0F;
			angle = previousAngle + speed;
		}
	}

	/**
	 * Rotors are keyed by key() and created lazily by receive or renderItem; tick drops them once
	 * the item leaves that hand.
	 */
	private static final Map<Long, Rotor> ROTORS = new HashMap<>();

	private record Shot(LightningThrowerVisualPayload data, long tick) {}
	private record Muzzle(Vec3 pos, long tick) {}
	private static final Map<Long, Shot> SHOTS = new HashMap<>();
	private static final Map<Long, Muzzle> MUZZLES = new HashMap<>();

	/**
	 * Compared by identity, so joining another world or dimension resets all effect state. It is
	 * called first in every entry point, and a null level also clears.
	 */
	private static ClientLevel lastLevel;
	private static void level(ClientLevel level) {
		if (lastLevel != level) {
			SHOTS.clear();
			MUZZLES.clear();
			ROTORS.clear();
			lastLevel = level;
		}
	}

	/**
	 * Puts the entity id in the high 32 bits and the hand ordinal in the low bits; tick unpacks
	 * both halves again. No key can equal -1, because the low bits hold only 0 or 1.
	 */
	private static long key(int entity, InteractionHand hand) {
		return ((long)entity << 32) | hand.ordinal();
	}

	@SubscribeEvent
	public static void models(ModelEvent.RegisterAdditional event) {
		event.register(BODY);
		event.register(BARREL);
	}

	/**
	 * Runs on the client main thread through enqueueWork, because it touches the level and the
	 * static maps. The sound is only for the local shooter: it is unattenuated and relative, with
	 * pitch in 0.97–1.03.
	 */
	public static void receive(LightningThrowerVisualPayload data, IPayloadContext context) {
		context.enqueueWork(() -> {
			ClientLevel level = Minecraft.getInstance().level;
			level(level);
			if (level == null)
				return;
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player != null && data.shooter() == minecraft.player.getId()) {
				minecraft.getSoundManager().play(new SimpleSoundInstance(
						DwarfsTyrannyModSounds.LIGHTNING_THROWER.get().getLocation(), SoundSource.PLAYERS, 0.85F,
						0.97F + level.random.nextFloat() * 0.06F, RandomSource.create(data.seed()), false, 0,
						SoundInstance.Attenuation.NONE, 0, 0, 0, true));
			}
			// A newer shot from the same shooter and hand replaces the older one.
			SHOTS.put(key(data.shooter(), data.hand()), new Shot(data, level.getGameTime()));
			// Full speed on every shot makes the barrel spin, then decay over roughly 100 ticks.
			ROTORS.computeIfAbsent(key(data.shooter(), data.hand()), ignored -> new Rotor()).speed = MAX_SPIN_SPEED;
			// Point 0 is skipped; each later point gets a burst, seeded per index, and five
			// sparks.
			for (int i = 1; i < data.points().size(); i++) {
				Vec3 p = data.points().get(i);
				GalvanicLightningRenderer.accept(GalvanicVisualPayload.burst(p, data.seed() + i * 31L));
				for (int n = 0; n < 5; n++)
					level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
							(level.random.nextDouble() - 0.5) * 0.2, level.random.nextDouble() * 0.2,
							(level.random.nextDouble() - 0.5) * 0.2);
			}
		});
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		level(minecraft.level);
		// While paused nothing expires and rotors freeze.
		if (lastLevel == null || minecraft.isPaused())
			return;
		long tick = lastLevel.getGameTime();
		// Shots live 16 ticks, which covers the 12-tick recoil and 8-tick bolt. Muzzles live 2
		// ticks so a position that is no longer rendered is soon dropped.
		SHOTS.values().removeIf(shot -> tick - shot.tick > 16);
		MUZZLES.values().removeIf(muzzle -> tick - muzzle.tick > 2);
		Iterator<Map.Entry<Long, Rotor>> iterator = ROTORS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Rotor> entry = iterator.next();
			Entity entity = lastLevel.getEntity((int)(entry.getKey() >> 32));
			InteractionHand hand = InteractionHand.values()[entry.getKey().intValue()];
			// A rotor charges only while the entity is using this same hand.
			if (entity instanceof LivingEntity living && living.getItemInHand(hand).is(DwarfsTyrannyModItems.LIGHTNINGTHROWER.get()))
				entry.getValue().tick(living.isUsingItem() && living.getUsedItemHand() == hand);
			else
				iterator.remove();
		}
	}

	/**
	 * Non-null only between begin and end; renderItem treats the stack as held only then.
	 */
	private static LivingEntity owner;

	public static void begin(LivingEntity entity) {
		owner = entity;
	}

	public static void end() {
		owner = null;
	}

	public static void renderItem(ItemStack stack, ItemDisplayContext display, boolean left,
			PoseStack pose, MultiBufferSource buffers, int light, int overlay, BakedModel model) {
		Minecraft minecraft = Minecraft.getInstance();
		level(minecraft.level);
		boolean held = owner != null && (display.firstPerson()
				|| display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				|| display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
		boolean right = display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		// The hand is derived from the display side and the owner's main arm. A left-handed owner
		// shown in a right-hand context gives right=true and mainArm≠RIGHT, so OFF_HAND.
		InteractionHand hand = held && right != (owner.getMainArm() == HumanoidArm.RIGHT)
				? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		long id = held ? key(owner.getId(), hand) : -1;
		Shot shot = SHOTS.get(id);
		float partial = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
		// An age of 100 stands for no shot and skips the recoil.
		float age = shot == null || minecraft.level == null ? 100
				: minecraft.level.getGameTime() - shot.tick + partial;

		pose.pushPose();
		ClientHooks.handleCameraTransforms(pose, model, display, left);
		pose.translate(-0.5F, -0.5F, -0.5F);
		if (age < 12) {
			// Kick-back decays exponentially: 0.12 at age 0, about 0.030 at age 4, with a sine
			// side jitter.
			float recoil = (float)Math.exp(-age * 0.35);
			pose.translate(Math.sin(age * 3) * 0.018 * recoil, 0, 0.12 * recoil);
		}
		// The muzzle point is converted with the current pose, recoil included, so bolts start
		// where the barrel is drawn this frame.
		if (held && minecraft.level != null)
			MUZZLES.put(id, new Muzzle(FlamethrowerClient.modelPointToWorld(
					new Vec3(0.5, 0.21875, -0.75), display.firstPerson(), pose), minecraft.level.getGameTime()));
		ItemRenderer itemRenderer = minecraft.getItemRenderer();
		ModelManager manager = minecraft.getModelManager();
		VertexConsumer vertices = ItemRenderer.getFoilBufferDirect(buffers,
				RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS), true, stack.hasFoil());
		itemRenderer.renderModelLists(manager.getModel(BODY), stack, light, overlay, pose, vertices);
		pose.pushPose();
		// Translates to the barrel's axis, rotates about Z, then translates back, so the barrel
		// spins in place.
		pose.translate(0.5, 0.21875, -0.1875);
		// Held stacks get a rotor even before any shot so charging spins it; unheld ones stay
		// still.
		Rotor rotor = held ? ROTORS.computeIfAbsent(id, ignored -> new Rotor()) : null;
		float spin = rotor == null ? 0 : Mth.lerp(partial, rotor.previousAngle, rotor.angle);
		pose.mulPose(Axis.ZP.rotationDegrees(spin));
		pose.translate(-0.5, -0.21875, 0.1875);
		itemRenderer.renderModelLists(manager.getModel(BARREL), stack, light, overlay, pose, vertices);
		pose.popPose();
		FlamethrowerClient.renderTank(stack, display, pose, buffers, light);
		// Arcs appear only once the owner has charged this hand for at least CHARGE_TICKS.
		if (held && owner.isUsingItem() && owner.getUsedItemHand() == hand && owner.getTicksUsingItem() >= LightningThrowerItem.CHARGE_TICKS)
			renderReadyArcs(pose, buffers, id, owner.tickCount, partial);
		pose.popPose();
	}

	private static void renderReadyArcs(PoseStack pose, MultiBufferSource buffers, long id, int ticks, float partial) {
		VertexConsumer vertices = buffers.getBuffer(RenderType.lightning());
		// The seed changes every 6 ticks, so an arc keeps its shape for that long. Brightness
		// follows a sine over each window: 0.35 at its start and 1.0 at its middle, giving colour
		// values 90 and 235.
		long frame = ticks / 6;
		Random random = new Random(id * 31L + frame * -7046029254386353131L);
		float fade = 0.35F + 0.65F * (float)Math.sin(Math.PI * ((ticks % 6 + partial) / 6F));
		Vec3 start = new Vec3(0.5, 0.21875, -0.1875), end = new Vec3(0.5, 0.21875, -0.5625);
		// Drawn in item model space, so the camera offset is ZERO.
		GalvanicLightningRenderer.renderBolt(vertices, pose.last().pose(), Vec3.ZERO, start, end,
				random.nextLong(), 0.012, 0.005F, 7, (int)(90 * fade), (int)(235 * fade), false);
	}

	@SubscribeEvent
	public static void renderLightning(RenderLevelStageEvent event) {
		// AFTER_PARTICLES is the only stage used; the pose is shifted by the camera so world
		// coordinates can be passed straight in.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		Minecraft minecraft = Minecraft.getInstance();
		level(minecraft.level);
		if (lastLevel == null || SHOTS.isEmpty())
			return;
		Vec3 camera = event.getCamera().getPosition();
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		VertexConsumer out = buffers.getBuffer(RenderType.lightning());
		PoseStack pose = event.getPoseStack();
		if (pose == null)
			return;
		pose.pushPose();
		pose.translate(-camera.x, -camera.y, -camera.z);
		Matrix4f matrix = pose.last().pose();
		for (Shot shot : SHOTS.values()) {
			float age = lastLevel.getGameTime() - shot.tick + event.getPartialTick().getGameTimeDeltaPartialTick(true);
			if (age >= 8 || age < 0)
				continue;
			// Alpha is 1 up to age 4, then falls linearly to 0 at 8; age 6 gives 0.5.
			float alpha = Math.min(1, (8 - age) / 4F);
			List<Vec3> points = shot.data.points();
			Muzzle muzzle = MUZZLES.get(key(shot.data.shooter(), shot.data.hand()));
			// The rendered muzzle is used only within 4 blocks (squared distance 16) of the first
			// point; otherwise the payload's own start applies.
			Vec3 start = muzzle != null && muzzle.pos.distanceToSqr(points.getFirst()) < 16 ? muzzle.pos : points.getFirst();
			for (int i = 1; i < points.size(); i++) {
				Vec3 end = points.get(i);
				// age * 3 changes the seed three times per tick so bolts flicker; i varies it per
				// segment.
				long seed = shot.data.seed() ^ (long)(age * 3) * -7046029254386353131L ^ i * 31L;
				GalvanicLightningRenderer.renderBolt(out, matrix, camera, start, end, seed, 0.24, 0.085F * alpha,
						(int)Math.ceil(start.distanceTo(end) * 4.5), (int)Math.ceil(90 * alpha),
						(int)Math.ceil(245 * alpha), true);
				start = end;
			}
		}
		pose.popPose();
		// Flushes the lightning buffer now, while the camera-space pose state still holds.
		buffers.endBatch(RenderType.lightning());
	}

	@SubscribeEvent
	public static void extensions(RegisterClientExtensionsEvent event) {
		event.registerItem(new IClientItemExtensions() {
			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
				return HumanoidModel.ArmPose.CROSSBOW_HOLD;
			}

			// Returning true replaces the default first-person hand transform with the shared
			// gas-weapon animation.
			@Override
			public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
					ItemStack stack, float partialTick, float equipProgress, float swingProgress) {
				GasWeaponHandAnimation.apply(pose, arm, equipProgress, swingProgress);
				return true;
			}
		}, DwarfsTyrannyModItems.LIGHTNINGTHROWER.get());
	}
}
