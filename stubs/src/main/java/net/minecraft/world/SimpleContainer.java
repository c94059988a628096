// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final int size;
	private final NonNullList<ItemStack> items;

	public SimpleContainer(int size) {
		this.size = size;
		this.items = NonNullList.withSize(size, ItemStack.EMPTY);
	}

	public SimpleContainer(ItemStack... stacks) {
		this.size = stacks.length;
		this.items = NonNullList.of(ItemStack.EMPTY, stacks);
	}

	@Override
	public int getContainerSize() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
	}

	public List<ItemStack> getItems() {
		return items;
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack result = ContainerHelper.removeItem(items, slot, amount);
		if (!result.isEmpty()) setChanged();
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = items.get(slot);
		if (stack.isEmpty()) return ItemStack.EMPTY;
		items.set(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack);
		stack.limitSize(getMaxStackSize(stack));
		setChanged();
	}

	/** Merges the stack into matching slots, then empty ones; returns what did not fit. */
	public ItemStack addItem(ItemStack stack) {
		if (stack.isEmpty()) return ItemStack.EMPTY;
		ItemStack rest = stack.copy();
		for (int i = 0; i < size && !rest.isEmpty(); i++) {
			ItemStack here = items.get(i);
			if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, rest)) {
				int moved = Math.min(rest.getCount(), getMaxStackSize(here) - here.getCount());
				if (moved > 0) {
					here.grow(moved);
					rest.shrink(moved);
				}
			}
		}
		for (int i = 0; i < size && !rest.isEmpty(); i++) {
			if (items.get(i).isEmpty()) {
				items.set(i, rest.split(getMaxStackSize(rest)));
			}
		}
		setChanged();
		return rest.isEmpty() ? ItemStack.EMPTY : rest;
	}

	public boolean canAddItem(ItemStack stack) {
		for (ItemStack here : items)
			if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < getMaxStackSize(here)) return true;
		return false;
	}

	/**
	 * The body is empty here, while the game's SimpleContainer calls containerChanged on each
	 * listener it has registered; this stub keeps no listeners.
	 */
	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public void clearContent() {
		items.clear();
		setChanged();
	}
}
