/*
 * Swaps the dormant fury effect for a short burst of buffs once a living entity falls below 30% of
 * its maximum health. The fury effect is removed on either side, but the four new effects are only
 * added on the server.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;

public class DormantFuryEndProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		// For a non-living entity the two sides become -1 and -0.3, so this test passes, but every
		// inner check then fails. Example: max health 20 gives a threshold of 6, so 5.9 triggers
		// and 6 does not.
		if ((entity instanceof LivingEntity _livingEntity ? _livingEntity.getHealth() : -1) < (entity instanceof LivingEntity _livingEntity ? _livingEntity.getMaxHealth() : -1) * 0.3) {
			if (entity instanceof LivingEntity _entity)
				_entity.removeEffect(DwarfsTyrannyModMobEffects.DORMANT_FURY);
			if (entity instanceof LivingEntity _entity && !_entity.level().isClientSide())
				_entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
			if (entity instanceof LivingEntity _entity && !_entity.level().isClientSide())
				_entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 0));
			if (entity instanceof LivingEntity _entity && !_entity.level().isClientSide())
				_entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0));
			if (entity instanceof LivingEntity _entity && !_entity.level().isClientSide())
				_entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 100, 0));
		}
	}
}
