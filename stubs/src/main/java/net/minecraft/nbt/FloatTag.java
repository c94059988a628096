// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
	private FloatTag(float data) {
		super(data, TAG_FLOAT, "f");
	}

	public static FloatTag valueOf(float data) {
		// Always makes a new object, while the game reuses one shared instance for 0.0F.
		return new FloatTag(data);
	}
}
