// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
	private LongTag(long data) {
		super(data, TAG_LONG, "L");
	}

	public static LongTag valueOf(long data) {
		// Always makes a new object, while the game returns cached instances for small values.
		return new LongTag(data);
	}
}
