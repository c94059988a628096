/*
 * Declares a beneficial mob effect that carries only its category and colour, with no client
 * extension here.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Wind Step. DeepbrewMovementEffects does the work, with a double jump.
 */
public class WindStepMobEffect extends MobEffect {
	public WindStepMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -3151629);
	}
}
