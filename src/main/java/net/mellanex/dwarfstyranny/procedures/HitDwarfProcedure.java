/*
 * Lowers a player's dwarf reputation when they harm or kill an entity in the DWARVES tag, on the
 * server only. Damage and death both pass the dwarf's persistent data and health to
 * ReputationDamageMilestones.claim and penalize by any positive result. Hitting the dwarf king
 * instead sets reputation straight to the -5 floor. getSource().getEntity() is the responsible
 * entity, so projectiles a player shoots count too.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.mellanex.dwarfstyranny.entity.DwarfKingEntity;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModParticleTypes;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.reputation.ReputationDamageMilestones;

@EventBusSubscriber
public class HitDwarfProcedure {

	@SubscribeEvent
	public static void onEntityAttacked(LivingDamageEvent.Post event) {
		LivingEntity entity = event.getEntity();
		Entity sourceEntity = event.getSource().getEntity();
		if (!(sourceEntity instanceof Player)) return;
		if (entity.level() instanceof ServerLevel
				&& entity.getType().is(DwarfGemRequestSystem.DWARVES)
				&& !(event.getOriginalDamage() <= 0)) {

			// The king case runs on any positive original damage, even if armor or other effects
			// reduce the new damage to zero.
			if (entity instanceof DwarfKingEntity) {
				DwarfsTyrannyModVariables.PlayerVariables vars = sourceEntity.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);
				vars.dwarfs_reputation = -5D;
				vars.markSyncDirty();
				return;
			}

			// Ordinary dwarves only count hits that still deal damage after reductions.
			if (event.getNewDamage() <= 0) return;
			int loss = ReputationDamageMilestones.claim(entity.getPersistentData(), entity.getHealth(), entity.getMaxHealth(), false);
			if (loss > 0) penalize((Player) sourceEntity, entity, loss);
		}
	}

	/**
	 * LOWEST priority lets earlier listeners act first; the king is excluded because hitting him
	 * has already set reputation to the floor.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity entity = event.getEntity();
		Entity sourceEntity = event.getSource().getEntity();
		if (!(sourceEntity instanceof Player)) return;
		if (entity.level() instanceof ServerLevel
				&& entity.getType().is(DwarfGemRequestSystem.DWARVES)
				&& !(entity instanceof DwarfKingEntity)) {
			int loss = ReputationDamageMilestones.claim(entity.getPersistentData(), entity.getHealth(), entity.getMaxHealth(), true);
			if (loss > 0) penalize((Player) sourceEntity, entity, loss);
		}
	}

	private static void penalize(Player player, LivingEntity entity, int rep) {
		DwarfsTyrannyModVariables.PlayerVariables vars = player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);
		// Keeps reputation within -5..5. Example: 4 minus 2 gives 2; -4 minus 2 would be -6, so it
		// becomes -5.
		vars.dwarfs_reputation = Mth.clamp(vars.dwarfs_reputation - rep, -5D, 5D);
		// A loss of exactly 2 shows ANGRY_2; any other positive loss shows ANGRY_1.
		vars.markSyncDirty();
		((ServerLevel) entity.level()).sendParticles(rep == 2 ? DwarfsTyrannyModParticleTypes.ANGRY_2.get() : DwarfsTyrannyModParticleTypes.ANGRY_1.get(),
				entity.getX(), entity.getY() + 2, entity.getZ(), 1, 0, 0, 0, 0);
	}
}
