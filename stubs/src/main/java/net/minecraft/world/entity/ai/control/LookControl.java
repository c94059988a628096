// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl implements Control {
	protected final Mob mob;
	protected float yMaxRotSpeed;
	protected float xMaxRotAngle;
	protected int lookAtCooldown;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
		this.setLookAt(entity.getX(), entity instanceof LivingEntity ? entity.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0, entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
	}

	public void setLookAt(double x, double y, double z) {
		this.setLookAt(x, y, z, this.mob.getHeadRotSpeed(), this.mob.getMaxHeadXRot());
	}

	public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
		this.wantedX = x;
		this.wantedY = y;
		this.wantedZ = z;
		this.yMaxRotSpeed = yMaxRotSpeed;
		this.xMaxRotAngle = xMaxRotAngle;
		this.lookAtCooldown = 2;
	}

	/**
	 * Unlike the game, pitch is not reset to zero at the start of each tick, and the head is not
	 * clamped to the body's maximum yaw while the mob follows a path.
	 */
	public void tick() {
		if (this.lookAtCooldown > 0) {
			this.lookAtCooldown--;
			double dx = this.wantedX - this.mob.getX();
			double dy = this.wantedY - this.mob.getEyeY();
			double dz = this.wantedZ - this.mob.getZ();
			double horizontal = Math.sqrt(dx * dx + dz * dz);
			if (Math.abs(dy) > 1.0E-5 || Math.abs(horizontal) > 1.0E-5) {
				float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
				float pitch = (float) (-(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
				this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, yaw, this.yMaxRotSpeed);
				this.mob.setXRot(this.rotateTowards(this.mob.getXRot(), pitch, this.xMaxRotAngle));
			}
		} else {
			this.mob.yHeadRot = this.rotateTowards(this.mob.yHeadRot, this.mob.yBodyRot, 10.0F);
		}
	}
}
