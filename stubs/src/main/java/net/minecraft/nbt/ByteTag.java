// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
	private ByteTag(byte data) {
		super(data, TAG_BYTE, "b");
	}

	public static ByteTag valueOf(byte data) {
		// Always makes a new object, while the game returns a cached instance for every byte
		// value.
		return new ByteTag(data);
	}
}
