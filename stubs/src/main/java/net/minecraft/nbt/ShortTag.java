// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

/**
 * Each call makes a new tag; the game hands out cached tags for small values.
 */
public final class ShortTag extends NumericTag {
	private ShortTag(short data) {
		super(data, TAG_SHORT, "s");
	}

	public static ShortTag valueOf(short data) {
		return new ShortTag(data);
	}
}
