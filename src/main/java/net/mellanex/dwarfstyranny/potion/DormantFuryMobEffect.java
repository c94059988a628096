/*
 * Defines the Dormant Fury effect: it calls DormantFuryEndProcedure on every tick of an affected
 * entity, and a client extension keeps its icon out of the GUI.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.procedures.DormantFuryEndProcedure;

/**
 * Dormant Fury. Ticks every tick and ends itself once health drops below 30%, handing out a short
 * burst of strength, resistance and absorption (DormantFuryEndProcedure).
 */
@EventBusSubscriber
public class DormantFuryMobEffect extends MobEffect {
	public DormantFuryMobEffect() {
		// Beneficial category; the int is the effect's colour.
		super(MobEffectCategory.BENEFICIAL, -6411483);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		// True for every duration and amplifier makes applyEffectTick run on each tick, so the
		// health check is made every tick.
		return true;
	}

	/**
	 * The procedure removes this effect itself when it ends it, so the tick always reports that
	 * the effect stays.
	 */
	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		DormantFuryEndProcedure.execute(entity);
		return true;
	}

	/**
	 * Client-only registration that hides this effect's icon from the GUI.
	 */
	@SubscribeEvent
	public static void registerMobEffectExtensions(RegisterClientExtensionsEvent event) {
		// The extension answers false for every instance. It is bound to the registered
		// DORMANT_FURY entry, which get() resolves when the event fires.
		event.registerMobEffect(new IClientMobEffectExtensions() {
			@Override
			public boolean isVisibleInGui(MobEffectInstance effect) {
				return false;
			}
		}, DwarfsTyrannyModMobEffects.DORMANT_FURY.get());
	}
}
