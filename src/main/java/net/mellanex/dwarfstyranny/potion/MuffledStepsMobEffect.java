/*
 * Declares the Muffled Steps effect and registers a client extension that keeps its icon out of
 * the GUI. It has no tick override, so the silencing happens wholly in the named handler.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

/**
 * Muffled Steps. Silences the wearer's game events; DeepbrewWorldEffects does the work.
 */
@EventBusSubscriber
public class MuffledStepsMobEffect extends MobEffect {
	public MuffledStepsMobEffect() {
		// Beneficial category; the int is the effect's colour.
		super(MobEffectCategory.BENEFICIAL, -9606539);
	}

	/**
	 * Client-only registration that hides this effect's icon from the GUI.
	 */
	@SubscribeEvent
	public static void registerMobEffectExtensions(RegisterClientExtensionsEvent event) {
		// The extension answers false for every instance, whatever its duration or amplifier. It
		// is bound to the registered MUFFLED_STEPS entry.
		event.registerMobEffect(new IClientMobEffectExtensions() {
			@Override
			public boolean isVisibleInGui(MobEffectInstance effect) {
				return false;
			}
		}, DwarfsTyrannyModMobEffects.MUFFLED_STEPS.get());
	}
}
