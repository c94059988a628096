// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
	private final float data;

	private FloatTag(float data) {
		this.data = data;
	}

	public static FloatTag valueOf(float data) {
		return new FloatTag(data);
	}

	@Override
	public byte getId() {
		return TAG_FLOAT;
	}

	@Override
	public FloatTag copy() {
		return this;
	}

	@Override
	public Number getAsNumber() {
		return data;
	}

	@Override
	public String toString() {
		return data + "f";
	}
}
