// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.phys.shapes;

/** How two shapes combine, cell by cell: whether a point is kept given it is in the first and in the second. */
public interface BooleanOp {
	BooleanOp ONLY_FIRST = (first, second) -> first && !second;

	boolean apply(boolean first, boolean second);
}
