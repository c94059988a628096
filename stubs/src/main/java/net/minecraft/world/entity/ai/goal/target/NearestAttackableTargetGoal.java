// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
	private static final int DEFAULT_RANDOM_INTERVAL = 10;
	protected final Class<T> targetType;
	protected final int randomInterval;
	protected LivingEntity target;
	protected TargetingConditions targetConditions;

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> targetPredicate) {
		this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, targetPredicate);
	}

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) {
		this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, mustReach, null);
	}

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> targetPredicate) {
		super(mob, mustSee, mustReach);
		this.targetType = targetType;
		this.randomInterval = reducedTickDelay(randomInterval);
		this.setFlags(EnumSet.of(Goal.Flag.TARGET));
		this.targetConditions = TargetingConditions.forCombat().range(this.getFollowDistance()).selector(targetPredicate);
	}

	@Override
	public boolean canUse() {
		if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) return false;
		this.findTarget();
		return this.target != null;
	}

	protected AABB getTargetSearchArea(double distance) {
		return this.mob.getBoundingBox().inflate(distance, 4.0, distance);
	}

	// The nearest entity of the type that the conditions accept.
	protected void findTarget() {
		TargetingConditions conditions = this.targetConditions.range(this.getFollowDistance());
		List<? extends LivingEntity> candidates = this.targetType != Player.class && this.targetType != net.minecraft.server.level.ServerPlayer.class
				? this.mob.level().getEntitiesOfClass(this.targetType, this.getTargetSearchArea(this.getFollowDistance()), entity -> true)
				: this.mob.level().players();
		LivingEntity nearest = null;
		double best = Double.MAX_VALUE;
		for (LivingEntity candidate : candidates) {
			if (!this.targetType.isInstance(candidate) || !this.canAttack(candidate, conditions)) continue;
			// Distance runs from the mob's feet to the candidate's eye height, whereas the game
			// measures from the mob's eye height to the candidate's position.
			double distance = this.mob.distanceToSqr(candidate.getX(), candidate.getEyeY(), candidate.getZ());
			if (distance < best) {
				best = distance;
				nearest = candidate;
			}
		}
		this.target = nearest;
	}

	@Override
	public void start() {
		this.mob.setTarget(this.target);
		super.start();
	}
}
