// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;

public class MeleeAttackGoal extends Goal {
	protected final PathfinderMob mob;
	private final double speedModifier;
	private final boolean followingTargetEvenIfNotSeen;
	private Path path;
	private int ticksUntilNextPathRecalculation;
	private int ticksUntilNextAttack;
	private long lastCanUseCheck;

	public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		long now = this.mob.level().getGameTime();
		if (now - this.lastCanUseCheck < 20L) return false;
		this.lastCanUseCheck = now;
		LivingEntity target = this.mob.getTarget();
		if (target == null || !target.isAlive()) return false;
		this.path = this.mob.getNavigation().createPath(target, 0);
		return this.path != null || this.mob.isWithinMeleeAttackRange(target);
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = this.mob.getTarget();
		if (target == null || !target.isAlive()) return false;
		if (!this.followingTargetEvenIfNotSeen) return !this.mob.getNavigation().isDone();
		if (!this.mob.isWithinRestriction(target.blockPosition())) return false;
		return !(target instanceof Player player) || !player.isSpectator() && !player.isCreative();
	}

	@Override
	public void start() {
		this.mob.getNavigation().moveTo(this.path, this.speedModifier);
		this.mob.setAggressive(true);
		this.ticksUntilNextPathRecalculation = 0;
		this.ticksUntilNextAttack = 0;
	}

	@Override
	public void stop() {
		LivingEntity target = this.mob.getTarget();
		if (target instanceof Player player && (player.isSpectator() || player.isCreative())) this.mob.setTarget(null);
		this.mob.setAggressive(false);
		this.mob.getNavigation().stop();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	// Looks at the target, heads for it again every ten ticks while it sees it (or always, when it follows unseen
	// targets) and attacks when in reach and off cooldown.
	@Override
	public void tick() {
		LivingEntity target = this.mob.getTarget();
		if (target == null) return;
		this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
		// The game waits 4 to 10 ticks at random instead, adding 5 or 10 when the target is beyond
		// 16 or 32 blocks and 15 when the path fails, and repaths only once the target has moved
		// at least a block or on a 5% chance.
		if (--this.ticksUntilNextPathRecalculation <= 0 && (this.followingTargetEvenIfNotSeen || this.mob.getSensing().hasLineOfSight(target))) {
			this.ticksUntilNextPathRecalculation = this.adjustedTickDelay(10);
			this.mob.getNavigation().moveTo(target, this.speedModifier);
		}
		this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
		this.checkAndPerformAttack(target);
	}

	protected void checkAndPerformAttack(LivingEntity target) {
		if (this.canPerformAttack(target)) {
			this.resetAttackCooldown();
			this.mob.swing(InteractionHand.MAIN_HAND);
			this.mob.doHurtTarget(target);
		}
	}

	protected void resetAttackCooldown() {
		this.ticksUntilNextAttack = this.adjustedTickDelay(20);
	}

	protected boolean isTimeToAttack() {
		return this.ticksUntilNextAttack <= 0;
	}

	protected boolean canPerformAttack(LivingEntity target) {
		return this.isTimeToAttack() && this.mob.isWithinMeleeAttackRange(target) && this.mob.getSensing().hasLineOfSight(target);
	}

	protected int getAttackInterval() {
		return this.adjustedTickDelay(20);
	}
}
