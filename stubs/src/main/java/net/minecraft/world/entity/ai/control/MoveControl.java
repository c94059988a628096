// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

// Plain: turns the mob straight toward the wanted position and walks it forward.
public class MoveControl implements Control {
	protected final Mob mob;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;
	protected double speedModifier;
	protected float strafeForwards;
	protected float strafeRight;
	protected Operation operation = Operation.WAIT;

	public MoveControl(Mob mob) {
		this.mob = mob;
	}

	public void setWantedPosition(double x, double y, double z, double speed) {
		this.wantedX = x;
		this.wantedY = y;
		this.wantedZ = z;
		this.speedModifier = speed;
		if (this.operation != Operation.JUMPING) this.operation = Operation.MOVE_TO;
	}

	public void strafe(float forward, float right) {
		this.operation = Operation.STRAFE;
		this.strafeForwards = forward;
		this.strafeRight = right;
		this.speedModifier = 0.25;
	}

	public void tick() {
		// There is no walkability check here, while the game falls back to walking straight ahead
		// when the strafe spot is blocked.
		if (this.operation == Operation.STRAFE) {
			float speed = (float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
			this.mob.setSpeed(speed);
			this.mob.setZza(this.strafeForwards);
			this.mob.setXxa(this.strafeRight);
			this.operation = Operation.WAIT;
		} else if (this.operation == Operation.MOVE_TO) {
			this.operation = Operation.WAIT;
			double dx = this.wantedX - this.mob.getX();
			double dy = this.wantedY - this.mob.getY();
			double dz = this.wantedZ - this.mob.getZ();
			if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
				this.mob.setZza(0.0F);
				return;
			}
			float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
			this.mob.setYRot(this.rotateTowards(this.mob.getYRot(), yaw, 90.0F));
			this.mob.setSpeed((float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
			// The game also jumps when a solid block at the mob's feet rises above it, except
			// doors and fences.
			if (dy > this.mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, this.mob.getBbWidth())) {
				this.mob.getJumpControl().jump();
				this.operation = Operation.JUMPING;
			}
		} else if (this.operation == Operation.JUMPING) {
			this.mob.setSpeed((float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
			if (this.mob.onGround()) this.operation = Operation.WAIT;
		} else {
			this.mob.setZza(0.0F);
		}
	}

	protected enum Operation {
		WAIT,
		MOVE_TO,
		STRAFE,
		JUMPING;
	}
}
