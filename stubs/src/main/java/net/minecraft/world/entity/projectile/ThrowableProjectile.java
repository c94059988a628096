// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
		super(type, level);
	}

	@Override
	public void tick() {
		super.tick();
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		if (hit.getType() != HitResult.Type.MISS) this.onHit(hit);
		if (this.isRemoved()) return;
		Vec3 delta = this.getDeltaMovement();
		this.setPos(this.getX() + delta.x, this.getY() + delta.y, this.getZ() + delta.z);
		this.updateRotation();
		// No bubble particles appear in water here, unlike the game's class.
		this.setDeltaMovement(delta.scale(this.isInWater() ? 0.8F : 0.99F));
		this.applyGravity();
	}

	@Override
	protected double getDefaultGravity() {
		return 0.03;
	}
}
