// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** An immutable compound: readers get copies, writers go through update. */
public final class CustomData {
	public static final CustomData EMPTY = new CustomData(new CompoundTag());

	private final CompoundTag tag;

	private CustomData(CompoundTag tag) {
		this.tag = tag;
	}

	public static CustomData of(CompoundTag tag) {
		return new CustomData(tag.copy());
	}

	public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
		CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
		updater.accept(copy);
		set(type, stack, copy);
	}

	public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
		if (tag.isEmpty()) stack.remove(type);
		else stack.set(type, of(tag));
	}

	public boolean contains(String key) {
		return tag.contains(key);
	}

	public boolean isEmpty() {
		return tag.isEmpty();
	}

	public CompoundTag copyTag() {
		return tag.copy();
	}

	/** The held compound itself; callers must not change it. */
	public CompoundTag getUnsafe() {
		return tag;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CustomData other && tag.equals(other.tag);
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	@Override
	public String toString() {
		return tag.toString();
	}
}
