// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
	Item asItem();
}
