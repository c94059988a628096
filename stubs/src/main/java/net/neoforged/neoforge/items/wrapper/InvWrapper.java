// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** An item handler over a container's slots. */
public class InvWrapper implements IItemHandlerModifiable {
	private final Container inv;

	/**
	 * This stub has no equals or hashCode, so two wrappers of one container are unequal.
	 * NeoForge's InvWrapper compares them by the containers they wrap.
	 */
	public InvWrapper(Container inv) {
		this.inv = inv;
	}

	public Container getInv() {
		return inv;
	}

	@Override
	public int getSlots() {
		return inv.getContainerSize();
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		return inv.getItem(slot);
	}

	@Override
	public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
		if (stack.isEmpty() || !inv.canPlaceItem(slot, stack)) return stack;
		ItemStack existing = inv.getItem(slot);
		int limit = inv.getMaxStackSize(stack);
		if (!existing.isEmpty()) {
			if (!ItemStack.isSameItemSameComponents(stack, existing)) return stack;
			limit -= existing.getCount();
		}
		if (limit <= 0) return stack;
		int moved = Math.min(limit, stack.getCount());
		if (!simulate) {
			if (existing.isEmpty()) inv.setItem(slot, stack.copyWithCount(moved));
			else {
				ItemStack grown = existing.copy();
				grown.grow(moved);
				inv.setItem(slot, grown);
			}
			inv.setChanged();
		}
		return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
	}

	@Override
	public ItemStack extractItem(int slot, int amount, boolean simulate) {
		if (amount == 0) return ItemStack.EMPTY;
		ItemStack existing = inv.getItem(slot);
		if (existing.isEmpty()) return ItemStack.EMPTY;
		int taken = Math.min(amount, existing.getCount());
		if (simulate) return existing.copyWithCount(taken);
		ItemStack result = inv.removeItem(slot, taken);
		inv.setChanged();
		return result;
	}

	@Override
	public void setStackInSlot(int slot, ItemStack stack) {
		inv.setItem(slot, stack);
	}

	@Override
	public int getSlotLimit(int slot) {
		return inv.getMaxStackSize();
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		return inv.canPlaceItem(slot, stack);
	}
}
