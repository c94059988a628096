/*
 * A plain item with default behaviour, shown with uncommon rarity.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class YellowNyralItem extends Item {
	public YellowNyralItem() {
		super(new Item.Properties().rarity(Rarity.UNCOMMON));
	}
}
