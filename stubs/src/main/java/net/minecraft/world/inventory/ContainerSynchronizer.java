// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** Receives a server menu's changes (the game sends them to the client's copy of the menu). */
public interface ContainerSynchronizer {
	void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data);

	void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

	void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);

	void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
