// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class TargetGoal extends Goal {
	protected final Mob mob;
	protected final boolean mustSee;
	private final boolean mustReach;
	private int unseenTicks;
	protected LivingEntity targetMob;
	protected int unseenMemoryTicks = 60;

	public TargetGoal(Mob mob, boolean mustSee) {
		this(mob, mustSee, false);
	}

	public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
		this.mob = mob;
		this.mustSee = mustSee;
		this.mustReach = mustReach;
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = this.mob.getTarget();
		if (target == null) target = this.targetMob;
		// The game also drops a target that is on the mob's own team; this stub has no team check.
		if (target == null || !this.mob.canAttack(target)) return false;
		double distance = this.getFollowDistance();
		if (this.mob.distanceToSqr(target) > distance * distance) return false;
		if (target instanceof Player player && player.getAbilities().invulnerable) return false;
		if (this.mustSee) {
			if (this.mob.getSensing().hasLineOfSight(target)) this.unseenTicks = 0;
			else if (++this.unseenTicks > reducedTickDelay(this.unseenMemoryTicks)) return false;
		}
		this.mob.setTarget(target);
		return true;
	}

	protected double getFollowDistance() {
		return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
	}

	@Override
	public void start() {
		this.unseenTicks = 0;
	}

	@Override
	public void stop() {
		this.mob.setTarget(null);
		this.targetMob = null;
	}

	protected boolean canAttack(LivingEntity target, TargetingConditions conditions) {
		if (target == null || !conditions.test(this.mob, target)) return false;
		if (!this.mob.isWithinRestriction(target.blockPosition())) return false;
		// Runs a fresh path search on every call, whereas the game caches the reach answer for a
		// few ticks.
		return !this.mustReach || this.canReach(target);
	}

	private boolean canReach(LivingEntity target) {
		Path path = this.mob.getNavigation().createPath(target, 0);
		if (path == null) return false;
		Node end = path.getEndNode();
		if (end == null) return false;
		int dx = end.x - target.getBlockX();
		int dz = end.z - target.getBlockZ();
		return dx * dx + dz * dz <= 2.25;
	}
}
