// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags; a missing key (or one of another type) reads as the type's default, as the game does. */
public class CompoundTag implements Tag {
	private final Map<String, Tag> tags;

	public CompoundTag() {
		// Keys keep insertion order here because of the LinkedHashMap, while the game's
		// CompoundTag uses a HashMap with no fixed order.
		this(new LinkedHashMap<>());
	}

	private CompoundTag(Map<String, Tag> tags) {
		this.tags = tags;
	}

	@Override
	public byte getId() {
		return TAG_COMPOUND;
	}

	public Set<String> getAllKeys() {
		return tags.keySet();
	}

	public boolean isEmpty() {
		return tags.isEmpty();
	}

	public Tag put(String key, Tag tag) {
		return tags.put(key, tag);
	}

	public void putByte(String key, byte value) {
		tags.put(key, ByteTag.valueOf(value));
	}

	public void putShort(String key, short value) {
		tags.put(key, ShortTag.valueOf(value));
	}

	public void putInt(String key, int value) {
		tags.put(key, IntTag.valueOf(value));
	}

	public void putLong(String key, long value) {
		tags.put(key, LongTag.valueOf(value));
	}

	public void putFloat(String key, float value) {
		tags.put(key, FloatTag.valueOf(value));
	}

	public void putDouble(String key, double value) {
		tags.put(key, DoubleTag.valueOf(value));
	}

	public void putString(String key, String value) {
		tags.put(key, StringTag.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		putByte(key, (byte) (value ? 1 : 0));
	}

	public void putByteArray(String key, byte[] value) {
		tags.put(key, new ByteArrayTag(value));
	}

	public void putUUID(String key, UUID value) {
		tags.put(key, NbtUtils.createUUID(value));
	}

	public Tag get(String key) {
		return tags.get(key);
	}

	public byte getTagType(String key) {
		Tag tag = tags.get(key);
		return tag == null ? TAG_END : tag.getId();
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
	}

	/** TAG_ANY_NUMERIC matches any number type. */
	public boolean contains(String key, int type) {
		int actual = getTagType(key);
		if (actual == type) return true;
		return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
	}

	private NumericTag number(String key) {
		return tags.get(key) instanceof NumericTag tag ? tag : null;
	}

	public byte getByte(String key) {
		NumericTag tag = number(key);
		return tag == null ? 0 : tag.getAsByte();
	}

	public short getShort(String key) {
		NumericTag tag = number(key);
		return tag == null ? 0 : tag.getAsShort();
	}

	public int getInt(String key) {
		NumericTag tag = number(key);
		return tag == null ? 0 : tag.getAsInt();
	}

	public long getLong(String key) {
		NumericTag tag = number(key);
		return tag == null ? 0L : tag.getAsLong();
	}

	public float getFloat(String key) {
		NumericTag tag = number(key);
		return tag == null ? 0.0F : tag.getAsFloat();
	}

	public double getDouble(String key) {
		NumericTag tag = number(key);
		return tag == null ? 0.0 : tag.getAsDouble();
	}

	public boolean getBoolean(String key) {
		return getByte(key) != 0;
	}

	public String getString(String key) {
		return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
	}

	public byte[] getByteArray(String key) {
		return tags.get(key) instanceof ByteArrayTag tag ? tag.getAsByteArray() : new byte[0];
	}

	public int[] getIntArray(String key) {
		return tags.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
	}

	public CompoundTag getCompound(String key) {
		return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	/** The list under the key, or a new empty list when absent or holding another element type. */
	public ListTag getList(String key, int type) {
		if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
		return new ListTag();
	}

	public boolean hasUUID(String key) {
		return tags.get(key) instanceof IntArrayTag tag && tag.size() == 4;
	}

	/** Throws when the key holds no UUID, as the game does. */
	public UUID getUUID(String key) {
		return NbtUtils.loadUUID(tags.get(key));
	}

	public void remove(String key) {
		tags.remove(key);
	}

	@Override
	public CompoundTag copy() {
		Map<String, Tag> copy = new LinkedHashMap<>();
		tags.forEach((k, v) -> copy.put(k, v.copy()));
		return new CompoundTag(copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag other && other.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("{");
		// Keys are written bare, while the game quotes keys that contain characters other than
		// letters, digits and ._+-.
		tags.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(k).append(':').append(v));
		return out.append('}').toString();
	}
}
