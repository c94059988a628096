// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

// 36 main slots (0-8 the hotbar), 4 armour slots (36-39, feet first), 1 offhand slot (40).
public class Inventory implements Container, Nameable {
	public static final int INVENTORY_SIZE = 36;
	public static final int SLOT_OFFHAND = 40;
	private static final int SELECTION_SIZE = 9;

	public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
	public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
	private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
	public int selected;
	public final Player player;

	public Inventory(Player player) {
		this.player = player;
	}

	public ItemStack getSelected() {
		return isHotbarSlot(this.selected) ? this.items.get(this.selected) : ItemStack.EMPTY;
	}

	public static boolean isHotbarSlot(int slot) {
		return slot >= 0 && slot < SELECTION_SIZE;
	}

	public int getFreeSlot() {
		for (int i = 0; i < this.items.size(); i++) if (this.items.get(i).isEmpty()) return i;
		return -1;
	}

	private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
		return !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.isStackable() && target.getCount() < target.getMaxStackSize();
	}

	public int getSlotWithRemainingSpace(ItemStack stack) {
		if (this.hasRemainingSpaceForItem(this.getItem(this.selected), stack)) return this.selected;
		if (this.hasRemainingSpaceForItem(this.getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
		for (int i = 0; i < this.items.size(); i++) if (this.hasRemainingSpaceForItem(this.items.get(i), stack)) return i;
		return -1;
	}

	// Adds as much of the stack as fits, shrinking it; true when all of it went in.
	public boolean add(ItemStack stack) {
		return this.add(-1, stack);
	}

	public boolean add(int slot, ItemStack stack) {
		if (stack.isEmpty()) return false;
		if (stack.isDamaged() || !stack.isStackable()) {
			if (slot == -1) slot = this.getFreeSlot();
			if (slot < 0) return this.player.getAbilities().instabuild && clearedAsCreative(stack);
			this.items.set(slot, stack.copyAndClear());
			this.setChanged();
			return true;
		}
		int remaining;
		do {
			remaining = stack.getCount();
			int target = slot == -1 ? this.getSlotWithRemainingSpace(stack) : slot;
			if (target == -1) target = this.getFreeSlot();
			if (target == -1) break;
			ItemStack existing = this.getItem(target);
			if (existing.isEmpty()) {
				// The whole stack goes into an empty slot here, even above its maximum size; the
				// game fills the slot only up to the maximum and leaves the rest for the next
				// pass.
				this.setItem(target, stack.copyAndClear());
				break;
			}
			int moved = Math.min(stack.getCount(), Math.min(existing.getMaxStackSize(), this.getMaxStackSize()) - existing.getCount());
			if (moved <= 0) break;
			existing.grow(moved);
			stack.shrink(moved);
			slot = -1;
		} while (!stack.isEmpty() && stack.getCount() < remaining);
		this.setChanged();
		if (!stack.isEmpty() && this.player.getAbilities().instabuild) return clearedAsCreative(stack);
		return stack.isEmpty();
	}

	private static boolean clearedAsCreative(ItemStack stack) {
		stack.setCount(0);
		return true;
	}

	public void placeItemBackInInventory(ItemStack stack) {
		while (!stack.isEmpty()) {
			int slot = this.getSlotWithRemainingSpace(stack);
			if (slot == -1) slot = this.getFreeSlot();
			if (slot == -1) {
				this.player.drop(stack, false);
				return;
			}
			int moved = stack.getMaxStackSize() - this.getItem(slot).getCount();
			if (this.add(slot, stack.split(moved))) continue;
		}
	}

	private NonNullList<ItemStack> compartmentOf(int[] slot) {
		for (NonNullList<ItemStack> list : this.compartments) {
			if (slot[0] < list.size()) return list;
			slot[0] -= list.size();
		}
		return null;
	}

	@Override
	public ItemStack removeItem(int index, int count) {
		int[] slot = {index};
		NonNullList<ItemStack> list = this.compartmentOf(slot);
		if (list == null || list.get(slot[0]).isEmpty()) return ItemStack.EMPTY;
		ItemStack removed = list.get(slot[0]).split(count);
		this.setChanged();
		return removed;
	}

	@Override
	public ItemStack removeItemNoUpdate(int index) {
		int[] slot = {index};
		NonNullList<ItemStack> list = this.compartmentOf(slot);
		if (list == null) return ItemStack.EMPTY;
		ItemStack stack = list.get(slot[0]);
		list.set(slot[0], ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setItem(int index, ItemStack stack) {
		int[] slot = {index};
		NonNullList<ItemStack> list = this.compartmentOf(slot);
		if (list != null) list.set(slot[0], stack);
	}

	@Override
	public ItemStack getItem(int index) {
		int[] slot = {index};
		NonNullList<ItemStack> list = this.compartmentOf(slot);
		return list == null ? ItemStack.EMPTY : list.get(slot[0]);
	}

	@Override
	public int getContainerSize() {
		return this.items.size() + this.armor.size() + this.offhand.size();
	}

	@Override
	public boolean isEmpty() {
		for (NonNullList<ItemStack> list : this.compartments) for (ItemStack stack : list) if (!stack.isEmpty()) return false;
		return true;
	}

	public float getDestroySpeed(BlockState state) {
		return this.items.get(this.selected).getDestroySpeed(state);
	}

	public boolean contains(ItemStack stack) {
		for (NonNullList<ItemStack> list : this.compartments) {
			for (ItemStack own : list) if (!own.isEmpty() && ItemStack.isSameItemSameComponents(own, stack)) return true;
		}
		return false;
	}

	public void tick() {
		for (NonNullList<ItemStack> list : this.compartments) {
			for (int i = 0; i < list.size(); i++) {
				ItemStack stack = list.get(i);
				if (!stack.isEmpty()) stack.inventoryTick(this.player.level(), this.player, i, this.selected == i);
			}
		}
	}

	// Nothing here watches the inventory for changes.
	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		// This stub accepts only the owning player object itself; the game's inventory instead
		// checks that its owner is still in the world and the asking player is close enough.
		return player == this.player;
	}

	@Override
	public void clearContent() {
		for (NonNullList<ItemStack> list : this.compartments) list.clear();
	}

	@Override
	public Component getName() {
		return Component.translatable("container.inventory");
	}

	public ListTag save(ListTag list) {
		for (int i = 0; i < this.getContainerSize(); i++) {
			ItemStack stack = this.getItem(i);
			if (stack.isEmpty()) continue;
			CompoundTag tag = new CompoundTag();
			tag.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
			list.add(stack.save(this.player.registryAccess(), tag));
		}
		return list;
	}

	public void load(ListTag list) {
		this.clearContent();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			int slot = tag.getByte("Slot") & 255;
			ItemStack stack = ItemStack.parse(this.player.registryAccess(), tag).orElse(ItemStack.EMPTY);
			if (slot < 36) this.items.set(slot, stack);
			else if (slot >= 100 && slot < 104) this.armor.set(slot - 100, stack);
			else if (slot == 150) this.offhand.set(0, stack);
		}
	}
}
