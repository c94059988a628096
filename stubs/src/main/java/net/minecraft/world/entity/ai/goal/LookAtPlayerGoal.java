// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

public class LookAtPlayerGoal extends Goal {
	public static final float DEFAULT_PROBABILITY = 0.02F;
	protected final Mob mob;
	protected Entity lookAt;
	protected final float lookDistance;
	private int lookTime;
	protected final float probability;
	private final boolean onlyHorizontal;
	protected final Class<? extends LivingEntity> lookAtType;
	protected final TargetingConditions lookAtContext;

	public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
		this(mob, lookAtType, lookDistance, DEFAULT_PROBABILITY);
	}

	public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
		this(mob, lookAtType, lookDistance, probability, false);
	}

	public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability, boolean onlyHorizontal) {
		this.mob = mob;
		this.lookAtType = lookAtType;
		this.lookDistance = lookDistance;
		this.probability = probability;
		this.onlyHorizontal = onlyHorizontal;
		this.setFlags(EnumSet.of(Goal.Flag.LOOK));
		// When looking for players, the game also skips players riding this mob, and this stub has
		// no such filter.
		this.lookAtContext = TargetingConditions.forNonCombat().range(lookDistance).ignoreLineOfSight();
	}

	@Override
	public boolean canUse() {
		if (this.mob.getRandom().nextFloat() >= this.probability) return false;
		if (this.mob.getTarget() != null) this.lookAt = this.mob.getTarget();
		if (this.lookAtType == Player.class) {
			// The game ranks candidates by distance from the mob's eyes, but this stub ranks them
			// by distance between positions, so the chosen entity can differ.
			this.lookAt = this.nearest(this.mob.level().players());
		} else {
			this.lookAt = this.nearest(this.mob.level().getEntitiesOfClass(this.lookAtType, this.mob.getBoundingBox().inflate(this.lookDistance, 3.0, this.lookDistance), entity -> true));
		}
		return this.lookAt != null;
	}

	private LivingEntity nearest(java.util.List<? extends LivingEntity> candidates) {
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity candidate : candidates) {
			if (!this.lookAtContext.test(this.mob, candidate)) continue;
			double distance = this.mob.distanceToSqr(candidate);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = candidate;
			}
		}
		return best;
	}

	@Override
	public boolean canContinueToUse() {
		if (this.lookAt == null || !this.lookAt.isAlive()) return false;
		if (this.mob.distanceToSqr(this.lookAt) > this.lookDistance * this.lookDistance) return false;
		return this.lookTime > 0;
	}

	@Override
	public void start() {
		this.lookTime = this.adjustedTickDelay(40 + this.mob.getRandom().nextInt(40));
	}

	@Override
	public void stop() {
		this.lookAt = null;
	}

	@Override
	public void tick() {
		if (this.lookAt != null && this.lookAt.isAlive()) {
			double y = this.onlyHorizontal ? this.mob.getEyeY() : this.lookAt.getEyeY();
			this.mob.getLookControl().setLookAt(this.lookAt.getX(), y, this.lookAt.getZ());
			this.lookTime--;
		}
	}
}
