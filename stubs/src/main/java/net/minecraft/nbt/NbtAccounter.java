// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

/** The read budget of an NBT read; the stand-in sets no limit. */
public final class NbtAccounter {
	private NbtAccounter() {
	}

	public static NbtAccounter unlimitedHeap() {
		return new NbtAccounter();
	}
}
