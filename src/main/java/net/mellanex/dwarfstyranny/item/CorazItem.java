/*
 * Defines a plain item with rare rarity and no behavior of its own.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class CorazItem extends Item {
	public CorazItem() {
		super(new Item.Properties().rarity(Rarity.RARE));
	}
}
