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
		if (original <= 0 || !player.hasEffect(DwarfsTyrannyModMobEffects.EXPERIENCE_BOOST)) {
			return;
		}
		int bonus = original / 2;
		// Odd amounts alternate the extra half point between gains
		if ((original & 1) != 0) {
			CompoundTag data = player.getPersistentData();
			boolean next = data.getBoolean("DwarfsTyrannyDeepbrewXpHalf");
			data.putBoolean("DwarfsTyrannyDeepbrewXpHalf", !next);
			if (next) {
				bonus++;
			}
		}
		event.setAmount(original + bonus);
	}

	static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		MobEffectInstance effect = event.getEntity().getEffect(DwarfsTyrannyModMobEffects.CAFFEINATED_FRENZY);
		if (effect != null) {
			event.setNewSpeed(event.getNewSpeed() * CaffeinatedFrenzyMobEffect.speedMultiplier(event.getEntity()));
		}
	}

	static void tickFishSoul(Player player) {
		CompoundTag data = player.getPersistentData();
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.FISH_SOUL)) {
			data.remove("DwarfsTyrannyDeepbrewFishSoulAir");
			return;
		}
		if (player.isInWaterOrBubble()) {
			int maximumAir = player.getMaxAirSupply();
			data.putInt("DwarfsTyrannyDeepbrewFishSoulAir", maximumAir);
			player.setAirSupply(maximumAir);
			return;
		}
		int air = data.contains("DwarfsTyrannyDeepbrewFishSoulAir")
				? data.getInt("DwarfsTyrannyDeepbrewFishSoulAir") - 1
				: player.getMaxAirSupply() - 1;
		data.putInt("DwarfsTyrannyDeepbrewFishSoulAir", air);
		player.setAirSupply(air);
		if (air <= -20) {
			data.putInt("DwarfsTyrannyDeepbrewFishSoulAir", 0);
			player.setAirSupply(0);
			player.hurt(player.damageSources().drown(), 2.0F);
		}
	}

	static void tickNestingInstinct(Player player) {
		CompoundTag data = player.getPersistentData();
		if (!player.hasEffect(DwarfsTyrannyModMobEffects.NESTING_INSTINCT)) {
			data.remove("DwarfsTyrannyDeepbrewNestingTicks");
			return;
		}
		int ticks = data.getInt("DwarfsTyrannyDeepbrewNestingTicks") + 1;
		if (ticks < 200) {
			data.putInt("DwarfsTyrannyDeepbrewNestingTicks", ticks);
			return;
		}
		data.putInt("DwarfsTyrannyDeepbrewNestingTicks", 0);
		if (player.getRandom().nextFloat() >= 0.35F) {
			return;
		}
		player.spawnAtLocation(new ItemStack(Items.EGG));
		player.level().playSound(null, player.blockPosition(), SoundEvents.CHICKEN_EGG, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	static void handleEffectEnd(LivingEntity entity, MobEffectInstance effectInstance) {
		if (effectInstance == null || entity.level().isClientSide()) {
			return;
		}
		if (effectInstance.getEffect().value() == DwarfsTyrannyModMobEffects.CAFFEINATED_FRENZY.get() && entity.isAlive()) {
			entity.getPersistentData().putBoolean("DwarfsTyrannyDeepbrewCaffeineCrashPending", true);
		}
		if (effectInstance.getEffect().value() == DwarfsTyrannyModMobEffects.FISH_SOUL.get()) {
			entity.getPersistentData().remove("DwarfsTyrannyDeepbrewFishSoulAir");
			entity.setAirSupply(entity.getMaxAirSupply());
		}
	}

	static void tickCaffeineCrash(Player player) {
		CompoundTag data = player.getPersistentData();
		if (data.getBoolean("DwarfsTyrannyDeepbrewCaffeineCrashPending")) {
			data.remove("DwarfsTyrannyDeepbrewCaffeineCrashPending");
			if (player.isAlive()) {
				data.putInt("DwarfsTyrannyDeepbrewCaffeineCrashTicks", 600);
				player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 0));
				player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 600, 0));
			}
		}
		int ticks = data.getInt("DwarfsTyrannyDeepbrewCaffeineCrashTicks");
		AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
		if (ticks > 0 && player.isAlive()) {
			data.putInt("DwarfsTyrannyDeepbrewCaffeineCrashTicks", ticks - 1);
			if (health != null && !health.hasModifier(DeepbrewEffectState.CAFFEINE_CRASH_ID)) {
				health.addTransientModifier(DeepbrewEffectState.CAFFEINE_CRASH_MODIFIER);
			}
			if (player.getHealth() > player.getMaxHealth()) {
				player.setHealth(player.getMaxHealth());
			}
		} else {
			data.remove("DwarfsTyrannyDeepbrewCaffeineCrashTicks");
			if (health != null) {
				health.removeModifier(DeepbrewEffectState.CAFFEINE_CRASH_ID);
			}
		}
	}

}
