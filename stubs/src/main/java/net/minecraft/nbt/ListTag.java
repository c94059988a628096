// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags; getters give the type's default for a missing index or another type, as the game does. */
public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list;

	public ListTag() {
		this(new ArrayList<>());
	}

	private ListTag(List<Tag> list) {
		this.list = list;
	}

	@Override
	public byte getId() {
		return TAG_LIST;
	}

	/** The type of the elements, or TAG_END when empty. */
	public byte getElementType() {
		return list.isEmpty() ? TAG_END : list.get(0).getId();
	}

	@Override
	public Tag get(int index) {
		return list.get(index);
	}

	@Override
	public Tag set(int index, Tag tag) {
		// Accepts any tag type, while the game's ListTag throws UnsupportedOperationException when
		// the tag's type differs from the list's element type.
		return list.set(index, tag);
	}

	@Override
	public void add(int index, Tag tag) {
		// Mixed types are accepted here, so getElementType reports only the first element's type,
		// while the game throws on a mismatched add.
		list.add(index, tag);
	}

	@Override
	public Tag remove(int index) {
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	private Tag at(int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public CompoundTag getCompound(int index) {
		return at(index) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	public ListTag getList(int index) {
		return at(index) instanceof ListTag tag ? tag : new ListTag();
	}

	public int getInt(int index) {
		return at(index) instanceof IntTag tag ? tag.getAsInt() : 0;
	}

	public int[] getIntArray(int index) {
		return at(index) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
	}

	public double getDouble(int index) {
		return at(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0.0;
	}

	public float getFloat(int index) {
		return at(index) instanceof FloatTag tag ? tag.getAsFloat() : 0.0F;
	}

	public String getString(int index) {
		Tag tag = at(index);
		return tag == null ? "" : tag instanceof StringTag s ? s.getAsString() : tag.toString();
	}

	@Override
	public ListTag copy() {
		List<Tag> copy = new ArrayList<>(list.size());
		for (Tag tag : list) copy.add(tag.copy());
		return new ListTag(copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ListTag other && other.list.equals(list);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
