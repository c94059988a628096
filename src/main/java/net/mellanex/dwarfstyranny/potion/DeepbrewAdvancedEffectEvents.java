/*
 * Event-bus entry point for the Deepbrew effects. Each subscriber forwards its event to one of the
 * DeepbrewDefenseEffects, DeepbrewMovementEffects, DeepbrewSurvivalEffects, DeepbrewWorldEffects
 * or DeepbrewGalvanicEffect helpers, while this class only sets priorities, side checks and tick
 * order. The caffeine crash runs on the server in the pre-tick phase, and the post-tick phase runs
 * the remaining server-side per-tick effects in a fixed sequence. Three static methods pass
 * movement actions, the spectral check and glide math straight through to the helpers.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DeepbrewAdvancedEffectEvents {
	/**
	 * Byte codes naming the two movement actions in the same byte form that handleMovementAction
	 * receives.
	 */
	public static final byte MOVEMENT_DOUBLE_JUMP = 0;
	public static final byte MOVEMENT_GLIDE = 1;

	private DeepbrewAdvancedEffectEvents() {
	}

	/**
	 * HIGHEST priority lets the defense effects see, and possibly cancel, incoming damage before
	 * lower-priority listeners act on it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		DeepbrewDefenseEffects.onIncomingDamage(event);
	}

	@SubscribeEvent
	public static void onDamagePost(LivingDamageEvent.Post event) {
		DeepbrewDefenseEffects.onDamagePost(event);
	}

	@SubscribeEvent
	public static void onKnockback(LivingKnockBackEvent event) {
		DeepbrewMovementEffects.onKnockback(event);
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		DeepbrewDefenseEffects.onDeath(event);
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		DeepbrewDefenseEffects.onAttackEntity(event);
	}

	@SubscribeEvent
	public static void onFall(LivingFallEvent event) {
		DeepbrewMovementEffects.onFall(event);
	}

	@SubscribeEvent
	public static void onXpChange(PlayerXpEvent.XpChange event) {
		DeepbrewSurvivalEffects.onXpChange(event);
	}

	@SubscribeEvent
	public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		DeepbrewSurvivalEffects.onBreakSpeed(event);
	}

	@SubscribeEvent
	public static void onVanillaGameEvent(VanillaGameEvent event) {
		DeepbrewWorldEffects.onVanillaGameEvent(event);
	}

	/**
	 * Removal and natural expiry both go to the same end handler, so the same end-of-effect
	 * handling runs however the effect ends.
	 */
	@SubscribeEvent
	public static void onEffectRemoved(MobEffectEvent.Remove event) {
		DeepbrewSurvivalEffects.handleEffectEnd(event.getEntity(), event.getEffectInstance());
	}

	@SubscribeEvent
	public static void onEffectExpired(MobEffectEvent.Expired event) {
		DeepbrewSurvivalEffects.handleEffectEnd(event.getEntity(), event.getEffectInstance());
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		DeepbrewWorldEffects.onPlayerLogout(event);
	}

	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		DeepbrewWorldEffects.onPlayerChangedDimension(event);
	}

	/**
	 * HIGHEST priority in the pre phase makes the caffeine crash tick ahead of lower-priority
	 * pre-tick listeners, and the check below keeps it on the server only.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPlayerTickPre(PlayerTickEvent.Pre event) {
		if (!event.getEntity().level().isClientSide())
			DeepbrewSurvivalEffects.tickCaffeineCrash(event.getEntity());
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		// Every per-tick effect below runs on the server only.
		if (player.level().isClientSide())
			return;
		// These calls run in this order once per server tick for each player.
		DeepbrewDefenseEffects.tickCounters(player);
		DeepbrewGalvanicEffect.tickGalvanicCharge(player);
		DeepbrewMovementEffects.tickWindStep(player);
		DeepbrewMovementEffects.tickLivingAnchor(player);
		DeepbrewMovementEffects.tickPersonalGravity(player);
		DeepbrewSurvivalEffects.tickFishSoul(player);
		DeepbrewDefenseEffects.tickSpinyScale(player);
		DeepbrewDefenseEffects.tickSpectralState(player);
		DeepbrewSurvivalEffects.tickNestingInstinct(player);
		DeepbrewWorldEffects.tickVolcanicSteps(player);
		DeepbrewWorldEffects.tickGuidingGlow(player);
	}

	/**
	 * strafe and forward are passed through unchanged along with the action byte.
	 */
	public static void handleMovementAction(ServerPlayer player, byte action, float strafe, float forward) {
		DeepbrewMovementEffects.handleMovementAction(player, action, strafe, forward);
	}

	public static boolean isSpectral(LivingEntity entity) {
		return DeepbrewDefenseEffects.isSpectral(entity);
	}

	/**
	 * Pure pass-through that returns the glide helper's adjusted movement vector for the given yaw
	 * and inputs.
	 */
	public static Vec3 calculateGlideMovement(Vec3 movement, float yaw, float strafe, float forward) {
		return DeepbrewMovementEffects.calculateGlideMovement(movement, yaw, strafe, forward);
	}
}
