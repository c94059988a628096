// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
	ItemStack getItem();
}
