// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

// Random positions around the mob, without checking the ground.
public class DefaultRandomPos {
	public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
		boolean restricted = mob.hasRestriction();
		return RandomPos.generateRandomPos(mob, () -> {
			BlockPos offset = RandomPos.generateRandomDirection(mob.getRandom(), horizontalRange, verticalRange);
			return generateRandomPosTowardDirection(mob, horizontalRange, restricted, offset);
		});
	}

	public static Vec3 getPosTowards(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 target, double maxAngle) {
		Vec3 direction = target.subtract(mob.getX(), mob.getY(), mob.getZ());
		boolean restricted = mob.hasRestriction();
		return RandomPos.generateRandomPos(mob, () -> {
			BlockPos offset = RandomPos.generateRandomDirectionWithinRadians(mob.getRandom(), horizontalRange, verticalRange, 0, direction.x, direction.z, maxAngle);
			return offset == null ? null : generateRandomPosTowardDirection(mob, horizontalRange, restricted, offset);
		});
	}

	public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 away) {
		Vec3 direction = mob.position().subtract(away);
		boolean restricted = mob.hasRestriction();
		return RandomPos.generateRandomPos(mob, () -> {
			BlockPos offset = RandomPos.generateRandomDirectionWithinRadians(mob.getRandom(), horizontalRange, verticalRange, 0, direction.x, direction.z, Math.PI / 2.0);
			return offset == null ? null : generateRandomPosTowardDirection(mob, horizontalRange, restricted, offset);
		});
	}

	private static BlockPos generateRandomPosTowardDirection(PathfinderMob mob, int range, boolean restricted, BlockPos offset) {
		BlockPos pos = RandomPos.generateRandomPosTowardDirection(mob, range, mob.getRandom(), offset);
		return !GoalUtils.isOutsideLimits(pos, mob) && !GoalUtils.isRestricted(restricted, mob, pos) ? pos : null;
	}
}
