// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A square border around the origin, of the game's default size; the host never moves it. */
public class WorldBorder {
	private static final double HALF_SIZE = 5.9999968E7 / 2.0;

	public boolean isWithinBounds(BlockPos pos) {
		return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1.0, pos.getZ() + 1.0);
	}

	public boolean isWithinBounds(AABB box) {
		return box.maxX > -HALF_SIZE && box.minX < HALF_SIZE && box.maxZ > -HALF_SIZE && box.minZ < HALF_SIZE;
	}

	private static boolean isWithinBounds(double x, double z) {
		return Math.abs(x) <= HALF_SIZE && Math.abs(z) <= HALF_SIZE;
	}
}
