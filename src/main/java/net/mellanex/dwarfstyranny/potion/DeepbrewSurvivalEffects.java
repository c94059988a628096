/*
 * Applies the survival side of several potion effects to a player. Experience gains are raised by
 * half, break speed is scaled, and an air counter runs out of water. Eggs drop now and then, and a
 * slowness-and-nausea crash follows the end of CAFFEINATED_FRENZY. State that must last between
 * ticks is kept in the player's persistent NBT under DeepbrewEffectState keys. handleEffectEnd
 * only sets a pending flag, which tickCaffeineCrash picks up on a later tick. The tick methods
 * therefore have to run every player tick for counters to advance and be cleared.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

final class DeepbrewSurvivalEffects {
	private DeepbrewSurvivalEffects() {
	}

	static void onXpChange(PlayerXpEvent.XpChange event) {
		Player player = event.getEntity();
		int original = event.getAmount();
		// Zero or negative changes, such as spending experience, pass through without a bonus.
		if (original <= 0 || !player.hasEffect(DwarfsTyrannyModMobEffects.EXPERIENCE_BOOST)) {
			return;
		}
		int bonus = original / 2;
		// Odd amounts alternate the extra half point between gains
		if ((original & 1) != 0) {
			CompoundTag data = player.getPersistentData();
			boolean next = data.getBoolean(DeepbrewEffectState.XP_HALF);
			data.putBoolean(DeepbrewEffectState.XP_HALF, !next);
			// The flag is read before it is flipped, and a missing flag reads false, so the first
			// odd gain gets no extra point and the next one does: two gains of 7 become 10 and
			// then 11, averaging 1.5 times.
			if (next) {
				bonus++;
			}
		}
		event.setAmount(original + bonus);
	}

	static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		MobEffectInstance effect = event.getEntity().getEffect(DwarfsTyrannyModMobEffects.CAFFEINATED_FRENZY);
		if (effect != null) {
			// Multiplies whatever speed earlier handlers left, so it stacks with other break-speed
			// changes; the factor comes from CaffeinatedFrenzyMobEffect for this entity.
			event.setNewSpeed(event.getNewSpeed() * CaffeinatedFrenzyMobEffect.speedMultiplier(event.getEntity()));
		}
	}

	static void tickFishSoul(Player player) {
		CompoundTag data = player.getPersistentData();
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.FISH_SOUL)) {
			// Dropping the stored counter makes the next FISH_SOUL start from full air instead of
			// a stale value.
			data.remove(DeepbrewEffectState.FISH_SOUL_AIR);
			return;
		}
		if (player.isInWaterOrBubble()) {
			int maximumAir = player.getMaxAirSupply();
			// In water the counter is pinned at the maximum, so leaving the water always starts
			// the countdown from full air.
			data.putInt(DeepbrewEffectState.FISH_SOUL_AIR, maximumAir);
			player.setAirSupply(maximumAir);
			return;
		}
		// Out of water this counter, not the vanilla air value, goes down by one per tick; with a
		// maximum of 300 it reaches 0 after 300 ticks.
		int air = data.contains(DeepbrewEffectState.FISH_SOUL_AIR)
				? data.getInt(DeepbrewEffectState.FISH_SOUL_AIR) - 1
				: player.getMaxAirSupply() - 1;
		data.putInt(DeepbrewEffectState.FISH_SOUL_AIR, air);
		player.setAirSupply(air);
		// At -20 the player takes 2 drowning damage and the counter resets to 0, so on dry land
		// the damage repeats every 20 ticks.
		if (air <= -20) {
			data.putInt(DeepbrewEffectState.FISH_SOUL_AIR, 0);
			player.setAirSupply(0);
			player.hurt(player.damageSources().drown(), 2.0F);
		}
	}

	static void tickNestingInstinct(Player player) {
		CompoundTag data = player.getPersistentData();
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.NESTING_INSTINCT)) {
			data.remove(DeepbrewEffectState.NESTING_TICKS);
			return;
		}
		// A missing key reads as 0, so counting restarts after the key was removed.
		int ticks = data.getInt(DeepbrewEffectState.NESTING_TICKS) + 1;
		if (ticks < DeepbrewEffectState.NESTING_REQUIRED_TICKS) {
			data.putInt(DeepbrewEffectState.NESTING_TICKS, ticks);
			return;
		}
		// The counter resets whether or not an egg drops, so each full window gives exactly one
		// 35% chance.
		data.putInt(DeepbrewEffectState.NESTING_TICKS, 0);
		if (player.getRandom().nextFloat() >= 0.35F) {
			return;
		}
		player.spawnAtLocation(new ItemStack(Items.EGG));
		player.level().playSound(null, player.blockPosition(), SoundEvents.CHICKEN_EGG, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	static void handleEffectEnd(LivingEntity entity, MobEffectInstance effectInstance) {
		// Only the server reacts to an effect ending.
		if (effectInstance == null || entity.level().isClientSide()) {
			return;
		}
		if (effectInstance.getEffect().value() == DwarfsTyrannyModMobEffects.CAFFEINATED_FRENZY.get() && entity.isAlive()) {
			// Only flags the crash for the next tickCaffeineCrash; a player who is dead when the
			// effect ends gets no crash.
			entity.getPersistentData().putBoolean(DeepbrewEffectState.CAFFEINE_CRASH_PENDING, true);
		}
		if (effectInstance.getEffect().value() == DwarfsTyrannyModMobEffects.FISH_SOUL.get()) {
			entity.getPersistentData().remove(DeepbrewEffectState.FISH_SOUL_AIR);
			// Restores full vanilla air, which tickFishSoul may have left low or at 0.
			entity.setAirSupply(entity.getMaxAirSupply());
		}
	}

	static void tickCaffeineCrash(Player player) {
		CompoundTag data = player.getPersistentData();
		if (data.getBoolean(DeepbrewEffectState.CAFFEINE_CRASH_PENDING)) {
			data.remove(DeepbrewEffectState.CAFFEINE_CRASH_PENDING);
			if (player.isAlive()) {
				// The crash lasts 600 ticks, the same length as the slowness and nausea.
				data.putInt(DeepbrewEffectState.CAFFEINE_CRASH_TICKS, 600);
				player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 0));
				player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 600, 0));
			}
		}
		int ticks = data.getInt(DeepbrewEffectState.CAFFEINE_CRASH_TICKS);
		AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
		// While the counter runs, the transient max-health modifier is re-added whenever it is
		// missing. The counter lives in persistent data but transient modifiers are not saved, so
		// this restores the modifier after a reload.
		if (ticks > 0 && player.isAlive()) {
			data.putInt(DeepbrewEffectState.CAFFEINE_CRASH_TICKS, ticks - 1);
			if (health != null && !health.hasModifier(DeepbrewEffectState.CAFFEINE_CRASH_ID)) {
				health.addTransientModifier(DeepbrewEffectState.CAFFEINE_CRASH_MODIFIER);
			}
			// Lowering the maximum does not lower current health by itself, so it is clamped here.
			if (player.getHealth() > player.getMaxHealth()) {
				player.setHealth(player.getMaxHealth());
			}
		} else {
			// Runs when the counter has expired or the player is dead, clearing both the counter
			// and the health modifier.
			data.remove(DeepbrewEffectState.CAFFEINE_CRASH_TICKS);
			if (health != null) {
				health.removeModifier(DeepbrewEffectState.CAFFEINE_CRASH_ID);
			}
		}
	}

}
