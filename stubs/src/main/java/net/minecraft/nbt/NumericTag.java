// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

/** A number tag: the value, its tag type, and the letter that marks the type when written as text. */
public abstract class NumericTag implements Tag {
	private final Number data;
	private final byte id;
	private final String suffix;

	NumericTag(Number data, byte id, String suffix) {
		this.data = data;
		this.id = id;
		this.suffix = suffix;
	}

	public Number getAsNumber() {
		return data;
	}

	@Override
	public byte getId() {
		return id;
	}

	/** Number tags never change, so a copy is the tag itself. */
	@Override
	public NumericTag copy() {
		return this;
	}

	public long getAsLong() {
		return data.longValue();
	}

	public int getAsInt() {
		return data.intValue();
	}

	public short getAsShort() {
		return data.shortValue();
	}

	public byte getAsByte() {
		return data.byteValue();
	}

	public double getAsDouble() {
		return data.doubleValue();
	}

	public float getAsFloat() {
		return data.floatValue();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NumericTag other && other.id == id && other.data.equals(data);
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}

	@Override
	public String toString() {
		return data + suffix;
	}
}
