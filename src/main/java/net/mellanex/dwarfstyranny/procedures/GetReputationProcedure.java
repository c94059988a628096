/*
 * Returns the player's stored reputation plus 5, so the clamped range -5..5 reads as 0..10; null
 * gives 0.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;

public class GetReputationProcedure {
	public static double execute(Entity entity) {
		if (entity == null)
			return 0;
		return (entity.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES)).dwarfs_reputation + 5;
	}
}
