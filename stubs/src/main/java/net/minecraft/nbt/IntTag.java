// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
	private IntTag(int data) {
		super(data, TAG_INT, "");
	}

	public static IntTag valueOf(int data) {
		// Always makes a new object, while the game returns cached instances for small values.
		return new IntTag(data);
	}
}
