/*
 * Defines a plain item with default properties and no behavior of its own.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;

public class EmptyTankItem extends Item {
	public EmptyTankItem() {
		super(new Item.Properties());
	}
}
