// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
	private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting();
	private boolean alertSameType;
	private int timestamp;
	private final Class<?>[] toIgnoreDamage;
	private Class<?>[] toIgnoreAlert;

	public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
		super(mob, true);
		this.toIgnoreDamage = toIgnoreDamage;
		this.setFlags(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		LivingEntity attacker = this.mob.getLastHurtByMob();
		// The game also refuses a player attacker while the universal-anger game rule is on; this
		// stub has no such check.
		if (this.mob.getLastHurtByMobTimestamp() == this.timestamp || attacker == null) return false;
		for (Class<?> ignored : this.toIgnoreDamage) if (ignored.isAssignableFrom(attacker.getClass())) return false;
		return this.canAttack(attacker, HURT_BY_TARGETING);
	}

	public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
		this.alertSameType = true;
		this.toIgnoreAlert = toIgnoreAlert;
		return this;
	}

	@Override
	public void start() {
		this.mob.setTarget(this.mob.getLastHurtByMob());
		this.targetMob = this.mob.getTarget();
		this.timestamp = this.mob.getLastHurtByMobTimestamp();
		this.unseenMemoryTicks = 300;
		if (this.alertSameType) this.alertOthers();
		super.start();
	}

	protected void alertOthers() {
		double distance = this.getFollowDistance();
		AABB box = AABB.unitCubeFromLowerCorner(this.mob.position()).inflate(distance, 10.0, distance);
		for (Mob other : this.mob.level().getEntitiesOfClass(this.mob.getClass(), box, entity -> true)) {
			// When the hurt mob is tamable, the game alerts only mobs that share its owner; this
			// stub skips that check.
			if (other == this.mob || other.getTarget() != null || other.isAlliedTo(this.mob.getLastHurtByMob())) continue;
			boolean ignored = false;
			if (this.toIgnoreAlert != null) for (Class<?> type : this.toIgnoreAlert) if (other.getClass() == type) ignored = true;
			if (!ignored) this.alertOther(other, this.mob.getLastHurtByMob());
		}
	}

	protected void alertOther(Mob mob, LivingEntity target) {
		mob.setTarget(target);
	}
}
