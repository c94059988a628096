// Stand-in for the game's record: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(ItemLike item, int count) {
	public ItemCost(ItemLike item) {
		this(item, 1);
	}

	/**
	 * Builds a new stack on each call; the game's record returns one stored stack.
	 */
	public ItemStack itemStack() {
		return new ItemStack(this.item, this.count);
	}
}
