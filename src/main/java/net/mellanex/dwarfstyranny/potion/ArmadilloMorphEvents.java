/*
 * Drives the armadillo morph for players: the morph is active when MorphController reports
 * ARMADILLO as the visible form, and crouching while active counts as defending. The tick handlers
 * pick a mode, store it in the synced MODE attachment on the server, and keep one transient
 * movement-speed modifier matching that mode. holdPosition runs at both the start and end of the
 * tick, so a defender's horizontal motion is cleared on both sides of movement. Highest-priority
 * subscribers cancel a defender's melee attacks, knockback and some incoming damage, while the
 * size methods swap in armadillo dimensions.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class ArmadilloMorphEvents {
	/**
	 * Mode codes stored in the MODE attachment and read by movementMultiplier.
	 */
	public static final int OFF = 0;
	public static final int WALK = 1;
	public static final int DEFEND = 2;
	public static final int SPRINT = 3;
	private static final ResourceLocation SPEED_ID = ResourceLocation.parse("dwarfs_tyranny:armadillo_walk");
	/**
	 * Key in the player's persistent data under which a gravity flag is kept until holdPosition
	 * restores it.
	 */
	private static final String PREVIOUS_GRAVITY = "dwarfs_tyranny:gravity_before_shell";

	private ArmadilloMorphEvents() {
	}

	public static boolean isActive(Player player) {
		return MorphController.visibleForm(player) == MorphController.Form.ARMADILLO;
	}

	public static boolean isDefending(Player player) {
		return isActive(player) && player.isShiftKeyDown();
	}

	/**
	 * Inactive always gives OFF, and crouching outranks sprinting, so active, crouching and
	 * sprinting together gives DEFEND.
	 */
	public static int selectMode(boolean active, boolean crouching, boolean sprinting) {
		return !active ? OFF : crouching ? DEFEND : sprinting ? SPRINT : WALK;
	}

	public static void onTick(PlayerTickEvent.Pre event) {
		Player player = event.getEntity();
		boolean active = isActive(player);
		// Runs before the client-side return, so motion is held on the client as well as the
		// server.
		holdPosition(player);
		if (player.level().isClientSide())
			return;
		int mode = selectMode(active, player.isShiftKeyDown(), player.isSprinting());
		// The attachment is written only when its stored value differs from the new mode.
		if (ArmadilloMorphAttachments.MODE != null && player.getData(ArmadilloMorphAttachments.MODE) != mode)
			player.setData(ArmadilloMorphAttachments.MODE, mode);
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			double multiplier = movementMultiplier(mode);
			AttributeModifier current = speed.getModifier(SPEED_ID);
			// Removes the modifier if the morph ended or the mode changed its amount; the next
			// check then adds a fresh one, e.g. going from WALK (amount -0.6) to SPRINT removes it
			// and adds +0.3.
			if (current != null && (!active || current.amount() != multiplier - 1.0))
				speed.removeModifier(SPEED_ID);
			// ADD_MULTIPLIED_TOTAL multiplies final speed by 1 + amount, so WALK's -0.6 gives 0.4
			// times speed and DEFEND's -1.0 gives zero.
			if (active && !speed.hasModifier(SPEED_ID))
				speed.addTransientModifier(new AttributeModifier(SPEED_ID, multiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	public static void onTickEnd(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		holdPosition(player);
		MorphController.refreshShellSize(player, isActive(player));
	}

	/**
	 * True when there is no earlier state, the active flag flipped, or, while active, any of eye
	 * height, width or height differs by more than 0.00001 from the unscaled armadillo dimension
	 * times scale.
	 */
	public static boolean needsSizeRefresh(Boolean previous, boolean active, float scale, float eyeHeight, float width, float height) {
		EntityDimensions expected = morphDimensions(1.0F);
		return previous == null || previous != active
				|| active && (Math.abs(eyeHeight - expected.eyeHeight() * scale) > 0.00001F
				|| Math.abs(width - expected.width() * scale) > 0.00001F
				|| Math.abs(height - expected.height() * scale) > 0.00001F);
	}

	public static EntityDimensions morphDimensions(float scale) {
		return MorphController.Form.ARMADILLO.dimensions(scale);
	}

	/**
	 * Factors on normal speed; OFF and unknown codes map to 1.0, and the modifier is never added
	 * while inactive anyway.
	 */
	public static double movementMultiplier(int mode) {
		return switch (mode) {
			case WALK -> 0.4;
			case DEFEND -> 0.0;
			case SPRINT -> 1.3;
			default -> 1.0;
		};
	}

	public static void holdPosition(Player player) {
		// Restore the gravity setting saved before the shell was entered
		if (!player.level().isClientSide() && player.getPersistentData().contains(PREVIOUS_GRAVITY)) {
			player.setNoGravity(player.getPersistentData().getBoolean(PREVIOUS_GRAVITY));
			player.getPersistentData().remove(PREVIOUS_GRAVITY);
		}
		// Everything below applies only while defending.
		if (!isDefending(player))
			return;
		if (player.isFallFlying())
			player.stopFallFlying();
		player.setSprinting(false);
		// Only horizontal velocity is zeroed; the vertical part is kept so falling and jumping
		// still resolve.
		player.setDeltaMovement(0.0, player.getDeltaMovement().y, 0.0);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onAttack(AttackEntityEvent event) {
		if (isDefending(event.getEntity()))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof Player player))
			return;
		// Cancels only damage that neither bypasses invulnerability nor is an explosion and that
		// is either tagged as a projectile or dealt directly by a living entity, so an arrow or a
		// melee hit is blocked while a blast goes through.
		if (isDefending(player) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !event.getSource().is(DamageTypeTags.IS_EXPLOSION)
				&& (event.getSource().is(DamageTypeTags.IS_PROJECTILE) || event.getSource().getDirectEntity() instanceof LivingEntity))
			event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onKnockback(LivingKnockBackEvent event) {
		if (event.getEntity() instanceof Player player && isDefending(player))
			event.setCanceled(true);
	}

	/**
	 * Dimensions are replaced only once the player has ticked at least once and the morph is
	 * active, scaled by the player's current scale.
	 */
	public static void onSize(EntityEvent.Size event) {
		if (event.getEntity() instanceof Player player && player.tickCount > 0 && isActive(player))
			event.setNewSize(morphDimensions(player.getScale()));
	}
}
