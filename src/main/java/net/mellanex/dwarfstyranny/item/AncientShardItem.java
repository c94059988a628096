/*
 * Defines a plain item with default properties and no behavior of its own.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class AncientShardItem extends Item {
	public AncientShardItem() {
		super(new Item.Properties());
	}
}
