// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** Several item handlers shown as one, their slots one after another. */
public class CombinedInvWrapper implements IItemHandlerModifiable {
	protected final IItemHandlerModifiable[] itemHandler;

	public CombinedInvWrapper(IItemHandlerModifiable... itemHandler) {
		this.itemHandler = itemHandler;
	}

	private IItemHandlerModifiable handler(int slot) {
		for (IItemHandlerModifiable handler : itemHandler) {
			if (slot < handler.getSlots()) return handler;
			slot -= handler.getSlots();
		}
		return null;
	}

	private int local(int slot) {
		for (IItemHandlerModifiable handler : itemHandler) {
			if (slot < handler.getSlots()) return slot;
			slot -= handler.getSlots();
		}
		return -1;
	}

	@Override
	public int getSlots() {
		// This stub adds up the sizes anew on every call, so if a wrapped handler later grows or
		// shrinks, the slots after it move. NeoForge fixes the slot layout in its constructor.
		int total = 0;
		for (IItemHandlerModifiable handler : itemHandler) total += handler.getSlots();
		return total;
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		IItemHandlerModifiable handler = slot < 0 ? null : handler(slot);
		return handler == null ? ItemStack.EMPTY : handler.getStackInSlot(local(slot));
	}

	@Override
	public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
		IItemHandlerModifiable handler = slot < 0 ? null : handler(slot);
		return handler == null ? stack : handler.insertItem(local(slot), stack, simulate);
	}

	@Override
	public ItemStack extractItem(int slot, int amount, boolean simulate) {
		IItemHandlerModifiable handler = slot < 0 ? null : handler(slot);
		return handler == null ? ItemStack.EMPTY : handler.extractItem(local(slot), amount, simulate);
	}

	@Override
	public void setStackInSlot(int slot, ItemStack stack) {
		IItemHandlerModifiable handler = slot < 0 ? null : handler(slot);
		if (handler != null) handler.setStackInSlot(local(slot), stack);
	}

	@Override
	public int getSlotLimit(int slot) {
		IItemHandlerModifiable handler = slot < 0 ? null : handler(slot);
		return handler == null ? 0 : handler.getSlotLimit(local(slot));
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		IItemHandlerModifiable handler = slot < 0 ? null : handler(slot);
		return handler != null && handler.isItemValid(local(slot), stack);
	}
}
