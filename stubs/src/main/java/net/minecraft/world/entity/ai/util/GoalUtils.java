// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;

public class GoalUtils {
	public static boolean isRestricted(boolean shortCircuit, PathfinderMob mob, BlockPos pos) {
		return shortCircuit && !mob.isWithinRestriction(pos);
	}

	public static boolean isOutsideLimits(BlockPos pos, PathfinderMob mob) {
		return mob.level().isOutsideBuildHeight(pos);
	}

	public static boolean isWater(PathfinderMob mob, BlockPos pos) {
		return mob.level().getFluidState(pos).is(FluidTags.WATER);
	}

	public static boolean isSolid(PathfinderMob mob, BlockPos pos) {
		return !mob.level().getBlockState(pos).getCollisionShape(mob.level(), pos).isEmpty();
	}

	public static boolean isNotStable(PathfinderMob mob, BlockPos pos) {
		return !isSolid(mob, pos.below());
	}
}
