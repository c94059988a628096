// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
	public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
		return createFilledResult(empty, player, filled, true);
	}

	/**
	 * Uses one of the empty stack for the filled one: the filled stack is returned when the empty
	 * one is used up, otherwise it goes to the inventory (or drops). Creative players keep the
	 * empty stack and get the filled one once.
	 */
	public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled, boolean preventDuplicates) {
		boolean creative = player.hasInfiniteMaterials();
		if (preventDuplicates && creative) {
			if (!player.getInventory().contains(filled)) player.getInventory().add(filled);
			return empty;
		}
		empty.consume(1, player);
		if (empty.isEmpty()) return filled;
		if (!player.getInventory().add(filled)) player.drop(filled, false);
		return empty;
	}
}
