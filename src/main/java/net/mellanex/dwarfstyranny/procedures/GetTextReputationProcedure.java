/*
 * Builds a "Reputation: N" label from the raw stored value, without the +5 shift; Math.round turns
 * -2.5 into -2. Null gives an empty string.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;

public class GetTextReputationProcedure {
	public static String execute(Entity entity) {
		if (entity == null)
			return "";
		return Component.translatable("gui.dwarfs_tyranny.reputation").getString() + ": " + Math.round((entity.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES)).dwarfs_reputation);
	}
}
