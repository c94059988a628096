// Stand-in for NeoForge's interface: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
	int getSlots();

	ItemStack getStackInSlot(int slot);

	/** Inserts what fits and returns the rest; simulate leaves the handler unchanged. */
	ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

	/** Takes up to amount and returns it; simulate leaves the handler unchanged. */
	ItemStack extractItem(int slot, int amount, boolean simulate);

	int getSlotLimit(int slot);

	boolean isItemValid(int slot, ItemStack stack);
}
