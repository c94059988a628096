/*
 * Defines a plain item that cannot stack, so each one takes a whole inventory slot.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class BlankRuneItem extends Item {
	public BlankRuneItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
