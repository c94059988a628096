/*
 * A plain item with default behaviour, shown with epic rarity.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class NitroliteItem extends Item {
	public NitroliteItem() {
		super(new Item.Properties().rarity(Rarity.EPIC));
	}
}
