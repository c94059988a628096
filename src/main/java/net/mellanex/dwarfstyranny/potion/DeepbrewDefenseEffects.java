/*
 * Handles how the deepbrew potion effects react to damage, death and attacks on the server,
 * keeping each player's counters in the player's persistent NBT. After damage lands, the hurt
 * player may trigger squid escape and spiny panic, and a player who hits directly may trigger a
 * galvanic discharge. A lethal hit under LAST_BREATH is cancelled and starts a spectral window
 * counted in SPECTRAL_TICKS. While that window lasts, isSpectral cancels the player's incoming
 * damage and outgoing attacks. The tick methods must run once per player tick, or the cooldowns,
 * the spiny scale and the spectral window never run out.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.network.DeepbrewEffectVisualPayload;

final class DeepbrewDefenseEffects {
	private DeepbrewDefenseEffects() {}

	static void onIncomingDamage(LivingIncomingDamageEvent event) {
		// Damage tagged as bypassing invulnerability still gets through, so void and kill commands
		// still work on a spectral player.
		if (isSpectral(event.getEntity()) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY))
			event.setCanceled(true);
	}

	static void onDamagePost(LivingDamageEvent.Post event) {
		// Cancelled or fully absorbed hits (zero damage) trigger nothing, and client copies of the
		// event are ignored so the effects only fire on the server.
		if (event.getNewDamage() <= 0.0F || event.getEntity().level().isClientSide())
			return;
		if (event.getEntity() instanceof ServerPlayer player) {
			triggerSquidEscape(player, event.getSource().getEntity());
			// Spiny panic needs a living attacker, while squid escape also fires when there is
			// none and then flees against the look direction.
			if (event.getSource().getEntity() instanceof LivingEntity)
				triggerSpinyPanic(player);
		}
		Entity attacker = event.getSource().getEntity();
		Entity direct = event.getSource().getDirectEntity();
		// Requiring the direct entity to be the player limits the discharge to melee hits, since
		// an arrow would be the direct entity. Self-hits are excluded, and a player already in
		// GALVANIC_DISCHARGING does not start another discharge.
		if (attacker instanceof ServerPlayer player && direct == player && event.getEntity() != player
				&& !DeepbrewEffectState.GALVANIC_DISCHARGING.contains(player.getUUID()))
			DeepbrewGalvanicEffect.triggerGalvanicDischarge(player, event.getEntity());
	}

	static void onDeath(LivingDeathEvent event) {
		// Only players with LAST_BREATH are saved, and damage that bypasses invulnerability still
		// kills.
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| !player.hasEffect(DwarfsTyrannyModMobEffects.LAST_BREATH)
				|| event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY))
			return;
		event.setCanceled(true);
		// Cancelling the death alone would leave health at zero, so health is set back to 1 and
		// air, fire and fall distance are reset so the player is not killed again at once.
		player.setHealth(1.0F);
		player.setAirSupply(player.getMaxAirSupply());
		player.clearFire();
		player.fallDistance = 0.0F;
		player.removeEffect(DwarfsTyrannyModMobEffects.LAST_BREATH);
		player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false, false));
		player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false, false));
		player.getPersistentData().putInt(DeepbrewEffectState.SPECTRAL_TICKS, DeepbrewEffectState.SPECTRAL_DURATION_TICKS);
		// hurtMarked makes the server resend the player's motion to the client.
		player.hurtMarked = true;

		ServerLevel level = player.serverLevel();
		// The seed mixes game time and entity id, so two saves in the same tick by different
		// players, or by one player in different ticks, get different visual seeds.
		DeepbrewEffectSupport.sendEffectVisual(level, player.position(), DeepbrewEffectVisualPayload.lastBreath(player, level.getGameTime() * 193L + player.getId() * 71L));
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 60, player.getBbWidth(), player.getBbHeight() * 0.65, player.getBbWidth(), 0.15);
		level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 24, player.getBbWidth() * 0.65, player.getBbHeight() * 0.45, player.getBbWidth() * 0.65, 0.04);
		level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 0.1, player.getZ(), 16, player.getBbWidth() * 0.55, 0.08, player.getBbWidth() * 0.55, 0.025);
		level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.85F, 0.65F);
	}

	static void onAttackEntity(AttackEntityEvent event) {
		if (isSpectral(event.getEntity()))
			event.setCanceled(true);
	}

	static boolean isSpectral(LivingEntity entity) {
		// Non-players are never spectral, and a missing key reads as 0, which counts as not
		// spectral.
		return entity instanceof Player && entity.getPersistentData().getInt(DeepbrewEffectState.SPECTRAL_TICKS) > 0;
	}

	static void tickCounters(Player player) {
		CompoundTag data = player.getPersistentData();
		DeepbrewEffectSupport.decrement(data, DeepbrewEffectState.SQUID_COOLDOWN);
		DeepbrewEffectSupport.decrement(data, DeepbrewEffectState.SPINY_COOLDOWN);
	}

	static void triggerSquidEscape(ServerPlayer player, Entity attacker) {
		CompoundTag data = player.getPersistentData();
		// Needs the effect, water or a bubble column, and an expired cooldown. The cooldown is set
		// before the push, so each trigger is followed by SQUID_COOLDOWN_TICKS of rest.
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.SQUID_ESCAPE) || !player.isInWaterOrBubble() || data.getInt(DeepbrewEffectState.SQUID_COOLDOWN) > 0)
			return;
		data.putInt(DeepbrewEffectState.SQUID_COOLDOWN, DeepbrewEffectState.SQUID_COOLDOWN_TICKS);
		Vec3 escape = attacker == null ? player.getLookAngle().scale(-1.0) : player.position().subtract(attacker.position());
		// If the attacker stands at almost the same horizontal spot, the away vector has no usable
		// direction, so the escape falls back to moving opposite the look direction.
		if (escape.horizontalDistanceSqr() < 0.0001)
			escape = player.getLookAngle().scale(-1.0);
		// Example: player at (0,0,0) and attacker at (3,0,4) give (-3,0,-4), normalised to
		// (-0.6,0,-0.8), which adds (-0.54, -0.72) horizontally. Vertical speed rises to at least
		// 0.28.
		escape = new Vec3(escape.x, 0.0, escape.z).normalize();
		Vec3 movement = player.getDeltaMovement();
		player.setDeltaMovement(movement.x + escape.x * 0.9, Math.max(0.28, movement.y + 0.18), movement.z + escape.z * 0.9);
		player.hurtMarked = true;

		ServerLevel level = player.serverLevel();
		level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + player.getBbHeight() * 0.45, player.getZ(), 42, 1.1, 0.75, 1.1, 0.08);
		level.playSound(null, player.blockPosition(), SoundEvents.SQUID_SQUIRT, SoundSource.PLAYERS, 1.0F, 0.9F);
	}

	static void triggerSpinyPanic(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		// A new panic cannot start while the previous one's scale ticks are still running, even if
		// the cooldown has ended.
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.SPINY_PANIC) || data.getInt(DeepbrewEffectState.SPINY_COOLDOWN) > 0 || data.getInt(DeepbrewEffectState.SPINY_SCALE_TICKS) > 0)
			return;
		data.putInt(DeepbrewEffectState.SPINY_COOLDOWN, DeepbrewEffectState.SPINY_COOLDOWN_TICKS);
		// tickSpinyScale reads this counter to keep the scale modifier on for 30 player ticks.
		data.putInt(DeepbrewEffectState.SPINY_SCALE_TICKS, 30);

		ServerLevel level = player.serverLevel();
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3.5), entity -> DeepbrewEffectSupport.canAffect(player, entity))) {
			double dx = target.getX() - player.getX();
			double dz = target.getZ() - player.getZ();
			// knockback pushes opposite to the direction it is given, so passing (-dx, -dz) shoves
			// each target away from the player. A target at the exact same spot has no direction
			// and is skipped.
			if (dx * dx + dz * dz > 0.0001)
				target.knockback(0.65, -dx, -dz);
		}
		level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 30, 0.9, 0.8, 0.9, 0.08);
		level.playSound(null, player.blockPosition(), SoundEvents.PUFFER_FISH_BLOW_UP, SoundSource.PLAYERS, 1.0F, 0.9F);
	}

	static void tickSpinyScale(Player player) {
		CompoundTag data = player.getPersistentData();
		AttributeInstance scale = player.getAttribute(Attributes.SCALE);
		// Without a scale attribute the counter is never decremented, so it stays where it was.
		if (scale == null)
			return;
		int ticks = data.getInt(DeepbrewEffectState.SPINY_SCALE_TICKS);
		if (ticks > 0) {
			// The hasModifier check keeps addTransientModifier from adding the same id twice on
			// later ticks.
			if (!scale.hasModifier(DeepbrewEffectState.SPINY_SCALE_ID))
				scale.addTransientModifier(DeepbrewEffectState.SPINY_SCALE_MODIFIER);
			data.putInt(DeepbrewEffectState.SPINY_SCALE_TICKS, ticks - 1);
		} else {
			// Runs on every tick where the counter is zero, so it also clears a modifier left over
			// after the counter reached zero.
			scale.removeModifier(DeepbrewEffectState.SPINY_SCALE_ID);
		}
	}

	static void tickSpectralState(Player player) {
		CompoundTag data = player.getPersistentData();
		int ticks = data.getInt(DeepbrewEffectState.SPECTRAL_TICKS);
		if (ticks <= 0)
			return;
		data.putInt(DeepbrewEffectState.SPECTRAL_TICKS, ticks - 1);
		player.fallDistance = 0.0F;
		// Odd and even ticks alternate, so particles are sent on every second tick, and only on
		// the server.
		if (player.level() instanceof ServerLevel level && (ticks & 1) == 0) {
			level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 4, player.getBbWidth() * 0.45, player.getBbHeight() * 0.45, player.getBbWidth() * 0.45, 0.02);
			level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 0.15, player.getZ(), 2, player.getBbWidth() * 0.3, 0.1, player.getBbWidth() * 0.3, 0.015);
		}
	}
}
