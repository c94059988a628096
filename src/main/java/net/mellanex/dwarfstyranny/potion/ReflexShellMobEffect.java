/*
 * Declares a neutral mob effect that holds only its category and colour, with no behaviour or
 * client extension here.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Reflex Shell. Gives the armadillo form; MorphController and ArmadilloMorphEvents do the work.
 */
public class ReflexShellMobEffect extends MobEffect {
	public ReflexShellMobEffect() {
		super(MobEffectCategory.NEUTRAL, -6260646);
	}
}
