/*
 * Defines a plain item whose only setting is uncommon rarity, which colors its displayed name.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class CyanNyralItem extends Item {
	public CyanNyralItem() {
		super(new Item.Properties().rarity(Rarity.UNCOMMON));
	}
}
