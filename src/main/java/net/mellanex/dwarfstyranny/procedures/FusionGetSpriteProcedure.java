/*
 * Returns the engraving table menu's fusion frame for any player on either side who has that menu
 * open, and 0 for anything else, including null.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.mellanex.dwarfstyranny.world.inventory.EngravingTableGuiMenu;

public final class FusionGetSpriteProcedure {
	private FusionGetSpriteProcedure() {}

	public static double execute(Entity entity) {
		return entity instanceof Player player && player.containerMenu instanceof EngravingTableGuiMenu menu ? menu.getFusionFrame() : 0;
	}
}
