// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
	private DoubleTag(double data) {
		super(data, TAG_DOUBLE, "d");
	}

	public static DoubleTag valueOf(double data) {
		// Always makes a new object, while the game reuses one shared instance for 0.0.
		return new DoubleTag(data);
	}
}
