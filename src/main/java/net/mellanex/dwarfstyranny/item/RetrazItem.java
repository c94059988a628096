/*
 * A plain item with default behaviour, shown with rare rarity.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class RetrazItem extends Item {
	public RetrazItem() {
		super(new Item.Properties().rarity(Rarity.RARE));
	}
}
