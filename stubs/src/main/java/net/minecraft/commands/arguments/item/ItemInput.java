// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;

/** An item named in a command (the stand-in reads no component patch). */
public class ItemInput {
	private final Item item;

	public ItemInput(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}
}
