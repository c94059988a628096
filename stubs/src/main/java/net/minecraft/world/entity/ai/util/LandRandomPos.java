// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

// Random positions around the mob that stand on solid ground, out of water.
public class LandRandomPos {
	public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
		return DefaultRandomPos.find(mob, horizontalRange, verticalRange, null, true);
	}

	public static Vec3 getPosTowards(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 target) {
		return DefaultRandomPos.find(mob, horizontalRange, verticalRange, target.subtract(mob.position()), true);
	}

	public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 away) {
		return DefaultRandomPos.find(mob, horizontalRange, verticalRange, mob.position().subtract(away), true);
	}
}
