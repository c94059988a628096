/*
 * Client-side handling of several potion effects. Two payload handlers pass server visuals to the
 * lightning and effect renderers, and the tick handler advances those renderers before applying
 * movement for the local player. A mid-air double jump, gliding and a sneak-held lift each change
 * velocity locally, and the first two also tell the server through a movement payload. Three
 * static fields carry jump-key and airborne state from one tick to the next. Render hooks draw the
 * visuals, hide the air bar underwater under one effect and cancel movement sounds under another.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.DeepbrewEffectVisualPayload;
import net.mellanex.dwarfstyranny.network.DeepbrewMovementPayload;
import net.mellanex.dwarfstyranny.network.GalvanicVisualPayload;
import net.mellanex.dwarfstyranny.potion.DeepbrewAdvancedEffectEvents;
import net.mellanex.dwarfstyranny.potion.DeepbrewExtraMobEffects;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class DeepbrewClientEffectEvents {
	/**
	 * Jump key state from the previous tick, so the double jump fires only when the key is first
	 * pressed, not while it is held.
	 */
	private static boolean wasJumpDown;
	/**
	 * Set once the mid-air jump is spent, and cleared on landing, in water, on a ladder, in
	 * creative, or when the effect is gone.
	 */
	private static boolean windStepUsed;
	/**
	 * Counts ticks spent airborne with the effect; the double jump needs at least 3, so the press
	 * that starts the ground jump cannot also trigger it.
	 */
	private static int airborneTicks;

	private DeepbrewClientEffectEvents() {
	}

	public static void handleGalvanicVisual(GalvanicVisualPayload payload, IPayloadContext context) {
		GalvanicLightningRenderer.accept(payload);
	}

	public static void handleEffectVisual(DeepbrewEffectVisualPayload payload, IPayloadContext context) {
		DeepbrewEffectRenderer.accept(payload);
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		GalvanicLightningRenderer.tick();
		DeepbrewEffectRenderer.tick();
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		// Without a player or level, all state is reset so a held key or a spent jump does not
		// carry into the next world.
		if (player == null || minecraft.level == null) {
			wasJumpDown = false;
			windStepUsed = false;
			airborneTicks = 0;
			return;
		}
		// Key presses are ignored while any screen is open.
		boolean jumpDown = minecraft.screen == null && minecraft.options.keyJump.isDown();
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.WIND_STEP) || player.getAbilities().instabuild
				|| player.onGround() || player.isInWaterOrBubble() || player.onClimbable()) {
			windStepUsed = false;
			airborneTicks = 0;
		} else {
			airborneTicks++;
		}
		// For example, after three airborne ticks a fresh press sets vertical speed to 0.52 and
		// clears fall distance, and it cannot repeat until the player lands again.
		if (jumpDown && !wasJumpDown && !windStepUsed && airborneTicks >= 3
				&& player.hasEffect(DwarfsTyrannyModMobEffects.WIND_STEP)
				&& !player.getAbilities().instabuild && !player.onGround()) {
			windStepUsed = true;
			// Velocity is also set here so the jump shows at once instead of waiting for the
			// server.
			PacketDistributor.sendToServer(new DeepbrewMovementPayload(DeepbrewAdvancedEffectEvents.MOVEMENT_DOUBLE_JUMP, 0.0F, 0.0F));
			Vec3 movement = player.getDeltaMovement();
			player.setDeltaMovement(movement.x, 0.52D, movement.z);
			player.fallDistance = 0.0F;
		}
		// Holding jump while falling glides; the same strafe and forward impulses go to the server
		// and into calculateGlideMovement here.
		if (jumpDown && player.hasEffect(DwarfsTyrannyModMobEffects.PHANTOM_GLIDING) && !player.onGround()
				&& !player.isFallFlying() && !player.isInWaterOrBubble() && player.getDeltaMovement().y < 0.0D) {
			float strafe = player.input.leftImpulse;
			float forward = player.input.forwardImpulse;
			PacketDistributor.sendToServer(new DeepbrewMovementPayload(DeepbrewAdvancedEffectEvents.MOVEMENT_GLIDE, strafe, forward));
			Vec3 movement = player.getDeltaMovement();
			player.setDeltaMovement(DeepbrewAdvancedEffectEvents.calculateGlideMovement(movement, player.getYRot(), strafe, forward));
			player.fallDistance = 0.0F;
		}
		if (player.isShiftKeyDown() && player.hasEffect(DeepbrewExtraMobEffects.personalGravityHolder())
				&& !player.getAbilities().flying && !player.isSpectator() && !player.isFallFlying()) {
			Vec3 movement = player.getDeltaMovement();
			// Adds 0.12 upward each tick, capped at 0.16: falling at -0.3 gives -0.18, and rising
			// at 0.1 gives 0.16.
			double verticalSpeed = Math.min(0.16D, movement.y + 0.12D);
			player.setDeltaMovement(movement.x, verticalSpeed, movement.z);
			// Fall distance is cleared only once the player stops sinking, so a descent still
			// builds fall distance until the lift turns it around.
			if (verticalSpeed >= 0.0D) {
				player.fallDistance = 0.0F;
			}
		}
		// Stored last so that every check above compares this tick against the previous one.
		wasJumpDown = jumpDown;
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		GalvanicLightningRenderer.render(event);
		DeepbrewEffectRenderer.render(event);
	}

	@SubscribeEvent
	public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		// Cancelling the vanilla air layer hides the bubble bar, but only while the player is in
		// water and has the effect.
		if (player != null
				&& event.getName().equals(VanillaGuiLayers.AIR_LEVEL)
				&& player.hasEffect(DwarfsTyrannyModMobEffects.FISH_SOUL)
				&& player.isInWaterOrBubble()) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onPlayerSound(PlayLevelSoundEvent.AtEntity event) {
		if (!(event.getEntity() instanceof LocalPlayer player)
				|| !player.hasEffect(DwarfsTyrannyModMobEffects.MUFFLED_STEPS)
				|| event.getSound() == null) {
			return;
		}
		// Matching is by substring of the sound path, so any sound whose path contains one of
		// these words is silenced for the local player.
		var soundId = event.getSound().value().getLocation();
		String path = soundId.getPath();
		if (path.contains("step") || path.contains("jump") || path.contains("land")
				|| path.contains("fall") || path.contains("swim") || path.contains("splash")) {
			event.setCanceled(true);
		}
	}
}
