// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Random positions around the mob, without checking the ground.
public class DefaultRandomPos {
	public static Vec3 getPos(PathfinderMob mob, int horizontalRange, int verticalRange) {
		return find(mob, horizontalRange, verticalRange, null, false);
	}

	public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 away) {
		return find(mob, horizontalRange, verticalRange, mob.position().subtract(away), false);
	}

	// Of ten random offsets within the ranges (pointing within 90 degrees of the direction, when one is given; leaning
	// toward the home of a restricted mob), the first that is in the world and the mob's restriction. A land position
	// first goes up out of solid blocks and down onto the ground, and must be out of water.
	static Vec3 find(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 direction, boolean land) {
		RandomSource random = mob.getRandom();
		Level level = mob.level();
		for (int i = 0; i < 10; i++) {
			int dx = random.nextInt(2 * horizontalRange + 1) - horizontalRange;
			int dz = random.nextInt(2 * horizontalRange + 1) - horizontalRange;
			if (direction != null && dx * direction.x + dz * direction.z <= 0.0) continue;
			if (mob.hasRestriction() && horizontalRange > 1) {
				BlockPos home = mob.getRestrictCenter();
				dx += (int) Math.signum(home.getX() - mob.getX()) * random.nextInt(horizontalRange / 2);
				dz += (int) Math.signum(home.getZ() - mob.getZ()) * random.nextInt(horizontalRange / 2);
			}
			int dy = random.nextInt(2 * verticalRange + 1) - verticalRange;
			BlockPos pos = BlockPos.containing(mob.getX() + dx, mob.getY() + dy, mob.getZ() + dz);
			if (land) pos = ground(level, pos);
			// Takes the first fitting candidate, where the game scores all ten by the mob's
			// walk-target value and keeps the best, and also rejects spots without solid ground
			// below or with a path malus.
			if (pos != null && !level.isOutsideBuildHeight(pos) && mob.isWithinRestriction(pos)) return Vec3.atBottomCenterOf(pos);
		}
		return null;
	}

	private static BlockPos ground(Level level, BlockPos pos) {
		while (pos.getY() < level.getMaxBuildHeight() && solid(level, pos)) pos = pos.above();
		while (pos.getY() > level.getMinBuildHeight() && !solid(level, pos.below())) pos = pos.below();
		return solid(level, pos.below()) && !level.getFluidState(pos).is(FluidTags.WATER) ? pos : null;
	}

	private static boolean solid(Level level, BlockPos pos) {
		return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}
}
