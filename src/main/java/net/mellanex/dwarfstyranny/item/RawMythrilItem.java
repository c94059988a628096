/*
 * A plain item with default properties and no behaviour of its own.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class RawMythrilItem extends Item {
	public RawMythrilItem() {
		super(new Item.Properties());
	}
}
