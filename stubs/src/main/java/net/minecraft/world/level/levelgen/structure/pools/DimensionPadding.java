// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pools;

// Blocks a jigsaw structure keeps free below and above itself; jigsaw assembly does nothing here, so it holds none.
public record DimensionPadding() {
	public static final DimensionPadding ZERO = new DimensionPadding();
}
