/*
 * Calls completeFusion on the engraving table menu, with the player, only when the entity is a
 * server-side player who has that menu open; otherwise it does nothing.
 */
package net.mellanex.dwarfstyranny.procedures;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.mellanex.dwarfstyranny.world.inventory.EngravingTableGuiMenu;

public final class EngravingFusionDoneProcedure {
	private EngravingFusionDoneProcedure() {}

	public static void execute(Entity entity) {
		if (entity instanceof ServerPlayer player && player.containerMenu instanceof EngravingTableGuiMenu menu)
			menu.completeFusion(player);
	}
}
