/*
 * Declares the Living Anchor effect as a plain beneficial effect, with no tick behaviour of its
 * own and its GUI icon left visible.
 */
package net.mellanex.dwarfstyranny.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Living Anchor. Resists knockback and softens falls; DeepbrewMovementEffects does the work.
 */
public class LivingAnchorMobEffect extends MobEffect {
	public LivingAnchorMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -10789018);
	}
}
