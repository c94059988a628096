// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
	protected final PathfinderMob mob;
	protected final double speedModifier;
	protected double posX;
	protected double posY;
	protected double posZ;

	public PanicGoal(PathfinderMob mob, double speedModifier) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		// Unlike the game, a burning mob does not first look for nearby water here; it always
		// takes a random spot.
		return this.shouldPanic() && this.findRandomPosition();
	}

	protected boolean shouldPanic() {
		return this.mob.getLastHurtByMob() != null || this.mob.isOnFire();
	}

	protected boolean findRandomPosition() {
		Vec3 pos = DefaultRandomPos.getPos(this.mob, 5, 4);
		if (pos == null) return false;
		this.posX = pos.x;
		this.posY = pos.y;
		this.posZ = pos.z;
		return true;
	}

	@Override
	public void start() {
		this.mob.getNavigation().moveTo(this.posX, this.posY, this.posZ, this.speedModifier);
	}

	@Override
	public boolean canContinueToUse() {
		return !this.mob.getNavigation().isDone();
	}
}
