// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.util;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomPos {
	public static BlockPos generateRandomDirection(RandomSource random, int horizontalRange, int verticalRange) {
		int x = random.nextInt(2 * horizontalRange + 1) - horizontalRange;
		int y = random.nextInt(2 * verticalRange + 1) - verticalRange;
		int z = random.nextInt(2 * horizontalRange + 1) - horizontalRange;
		return new BlockPos(x, y, z);
	}

	// An offset whose horizontal part points within maxAngle of (dx, dz).
	public static BlockPos generateRandomDirectionWithinRadians(RandomSource random, int horizontalRange, int verticalRange, int yOffset, double dx, double dz, double maxAngle) {
		double angle = Mth.atan2(dz, dx) - Math.PI / 2.0 + (2.0 * random.nextFloat() - 1.0) * maxAngle;
		double distance = Math.sqrt(random.nextDouble()) * Math.sqrt(2.0) * horizontalRange;
		double x = -distance * Math.sin(angle);
		double z = distance * Math.cos(angle);
		if (Math.abs(x) > horizontalRange || Math.abs(z) > horizontalRange) return null;
		int y = random.nextInt(2 * verticalRange + 1) - verticalRange + yOffset;
		return BlockPos.containing(x, y, z);
	}

	// Moves up while the predicate (e.g. "inside a solid block") holds.
	public static BlockPos moveUpOutOfSolid(BlockPos pos, int maxY, Predicate<BlockPos> solid) {
		BlockPos current = pos;
		while (current.getY() < maxY && solid.test(current)) current = current.above();
		return current;
	}

	public static BlockPos generateRandomPosTowardDirection(PathfinderMob mob, int range, RandomSource random, BlockPos offset) {
		int x = offset.getX();
		int z = offset.getZ();
		if (mob.hasRestriction() && range > 1) {
			BlockPos center = mob.getRestrictCenter();
			x += mob.getX() > center.getX() ? -random.nextInt(range / 2) : random.nextInt(range / 2);
			z += mob.getZ() > center.getZ() ? -random.nextInt(range / 2) : random.nextInt(range / 2);
		}
		return BlockPos.containing(x + mob.getX(), offset.getY() + mob.getY(), z + mob.getZ());
	}

	// Of ten candidates, the one the mob values most as a walk target.
	public static Vec3 generateRandomPos(PathfinderMob mob, Supplier<BlockPos> candidates) {
		return generateRandomPos(candidates, mob::getWalkTargetValue);
	}

	public static Vec3 generateRandomPos(Supplier<BlockPos> candidates, java.util.function.ToDoubleFunction<BlockPos> value) {
		double best = Double.NEGATIVE_INFINITY;
		BlockPos bestPos = null;
		for (int i = 0; i < 10; i++) {
			BlockPos pos = candidates.get();
			if (pos == null) continue;
			double v = value.applyAsDouble(pos);
			if (v > best) {
				best = v;
				bestPos = pos;
			}
		}
		return bestPos != null ? Vec3.atBottomCenterOf(bestPos) : null;
	}
}
