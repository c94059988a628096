// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

// Random positions around the mob that stand on solid ground, out of water.
public class LandRandomPos {
	public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
		boolean restricted = mob.hasRestriction();
		return RandomPos.generateRandomPos(mob, () -> {
			BlockPos offset = RandomPos.generateRandomDirection(mob.getRandom(), horizontalRange, verticalRange);
			return landPos(mob, horizontalRange, restricted, offset);
		});
	}

	public static Vec3 getPosTowards(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 target) {
		return getPosInDirection(mob, horizontalRange, verticalRange, target.subtract(mob.getX(), mob.getY(), mob.getZ()));
	}

	public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 away) {
		return getPosInDirection(mob, horizontalRange, verticalRange, mob.position().subtract(away));
	}

	private static Vec3 getPosInDirection(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 direction) {
		boolean restricted = mob.hasRestriction();
		return RandomPos.generateRandomPos(mob, () -> {
			BlockPos offset = RandomPos.generateRandomDirectionWithinRadians(mob.getRandom(), horizontalRange, verticalRange, 0, direction.x, direction.z, Math.PI / 2.0);
			return offset == null ? null : landPos(mob, horizontalRange, restricted, offset);
		});
	}

	private static BlockPos landPos(PathfinderMob mob, int range, boolean restricted, BlockPos offset) {
		BlockPos pos = RandomPos.generateRandomPosTowardDirection(mob, range, mob.getRandom(), offset);
		if (GoalUtils.isOutsideLimits(pos, mob) || GoalUtils.isRestricted(restricted, mob, pos)) return null;
		pos = RandomPos.moveUpOutOfSolid(pos, mob.level().getMaxBuildHeight(), p -> GoalUtils.isSolid(mob, p));
		while (pos.getY() > mob.level().getMinBuildHeight() && GoalUtils.isNotStable(mob, pos)) pos = pos.below();
		return GoalUtils.isWater(mob, pos) || GoalUtils.isNotStable(mob, pos) ? null : pos;
	}
}
