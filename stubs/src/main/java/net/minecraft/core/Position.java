// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

public interface Position {
	double x();

	double y();

	double z();
}
