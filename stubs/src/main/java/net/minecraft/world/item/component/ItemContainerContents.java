// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** An immutable list of stacks held in an item (copies in and out). */
public final class ItemContainerContents {
	public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

	private final List<ItemStack> items;

	private ItemContainerContents(List<ItemStack> items) {
		this.items = items;
	}

	public static ItemContainerContents fromItems(List<ItemStack> stacks) {
		List<ItemStack> copies = new ArrayList<>();
		for (ItemStack stack : stacks) copies.add(stack.copy());
		while (!copies.isEmpty() && copies.get(copies.size() - 1).isEmpty()) copies.remove(copies.size() - 1);
		return copies.isEmpty() ? EMPTY : new ItemContainerContents(List.copyOf(copies));
	}

	public ItemStack copyOne() {
		return items.isEmpty() ? ItemStack.EMPTY : items.get(0).copy();
	}

	public void copyInto(NonNullList<ItemStack> target) {
		for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
	}

	public Stream<ItemStack> stream() {
		return items.stream().map(ItemStack::copy);
	}

	public Stream<ItemStack> nonEmptyStream() {
		return stream().filter(stack -> !stack.isEmpty());
	}

	public static Tag save(ItemContainerContents contents) {
		ListTag list = new ListTag();
		for (int i = 0; i < contents.items.size(); i++) {
			ItemStack stack = contents.items.get(i);
			if (stack.isEmpty()) continue;
			CompoundTag entry = new CompoundTag();
			entry.putInt("slot", i);
			entry.put("item", stack.save(null));
			list.add(entry);
		}
		return list;
	}

	public static ItemContainerContents load(Tag tag) {
		ListTag list = (ListTag) tag;
		List<ItemStack> stacks = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			int slot = entry.getInt("slot");
			while (stacks.size() <= slot) stacks.add(ItemStack.EMPTY);
			stacks.set(slot, ItemStack.parseOptional(null, entry.getCompound("item")));
		}
		return fromItems(stacks);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
		for (int i = 0; i < items.size(); i++)
			if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Only the size is hashed, unlike the game, which hashes each stack; contents that are
		// equal still get equal hashes.
		return items.size();
	}
}
