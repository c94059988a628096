// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util;

public interface StringRepresentable {
	String getSerializedName();
}
