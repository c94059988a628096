/*
 * Defines a plain item that cannot stack, so each one takes a whole inventory slot.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class BrokenRuneItem extends Item {
	public BrokenRuneItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
