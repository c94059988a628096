// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** An item handler over the slots a worldly container opens to one side, with its face rules. */
public class SidedInvWrapper implements IItemHandlerModifiable {
	protected final WorldlyContainer inv;
	protected final Direction side;
	private final InvWrapper plain;

	public SidedInvWrapper(WorldlyContainer inv, Direction side) {
		this.inv = inv;
		this.side = side;
		this.plain = new InvWrapper(inv);
	}

	private int[] slots() {
		return inv.getSlotsForFace(side);
	}

	private int slot(int index) {
		int[] slots = slots();
		return index >= 0 && index < slots.length ? slots[index] : -1;
	}

	@Override
	public int getSlots() {
		return slots().length;
	}

	@Override
	public ItemStack getStackInSlot(int index) {
		int slot = slot(index);
		return slot < 0 ? ItemStack.EMPTY : inv.getItem(slot);
	}

	@Override
	public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
		int slot = slot(index);
		if (slot < 0 || stack.isEmpty() || !inv.canPlaceItemThroughFace(slot, stack, side)) return stack;
		return plain.insertItem(slot, stack, simulate);
	}

	@Override
	public ItemStack extractItem(int index, int amount, boolean simulate) {
		int slot = slot(index);
		if (slot < 0 || amount == 0) return ItemStack.EMPTY;
		ItemStack existing = inv.getItem(slot);
		if (existing.isEmpty() || !inv.canTakeItemThroughFace(slot, existing, side)) return ItemStack.EMPTY;
		return plain.extractItem(slot, amount, simulate);
	}

	@Override
	public void setStackInSlot(int index, ItemStack stack) {
		int slot = slot(index);
		if (slot >= 0) inv.setItem(slot, stack);
	}

	@Override
	public int getSlotLimit(int index) {
		return inv.getMaxStackSize();
	}

	@Override
	public boolean isItemValid(int index, ItemStack stack) {
		int slot = slot(index);
		return slot >= 0 && inv.canPlaceItem(slot, stack) && inv.canPlaceItemThroughFace(slot, stack, side);
	}
}
