// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools;

// Blocks a jigsaw structure keeps free below and above itself.
public record DimensionPadding(int bottom, int top) {
	public static final DimensionPadding ZERO = new DimensionPadding(0, 0);
}
