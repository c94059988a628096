// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
	private long[] data;

	public LongArrayTag(long[] data) {
		this.data = data;
	}

	@Override
	public byte getId() {
		return TAG_LONG_ARRAY;
	}

	@Override
	public LongArrayTag copy() {
		return new LongArrayTag(data.clone());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LongArrayTag other && Arrays.equals(other.data, data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		// Prints a plain list such as [1, 2], not the game's SNBT form [L;1L,2L].
		return Arrays.toString(data);
	}
}
