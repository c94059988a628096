/*
 * Declares the Guiding Glow effect and registers a client extension that hides its icon in the
 * GUI. It overrides no tick method, so it does nothing on its own each tick.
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
 * Guiding Glow. DeepbrewWorldEffects does the work.
 */
@EventBusSubscriber
public class GuidingGlowMobEffect extends MobEffect {
	public GuidingGlowMobEffect() {
		// Beneficial category; the int is the effect's colour.
		super(MobEffectCategory.BENEFICIAL, -665746);
	}

	/**
	 * Client-only registration that hides this effect's icon from the GUI.
	 */
	@SubscribeEvent
	public static void registerMobEffectExtensions(RegisterClientExtensionsEvent event) {
		// The extension answers false for every instance, whatever its duration or amplifier.
		// get() resolves the registered GUIDING_GLOW entry when the event fires.
		event.registerMobEffect(new IClientMobEffectExtensions() {
			@Override
			public boolean isVisibleInGui(MobEffectInstance effect) {
				return false;
			}
		}, DwarfsTyrannyModMobEffects.GUIDING_GLOW.get());
	}
}
