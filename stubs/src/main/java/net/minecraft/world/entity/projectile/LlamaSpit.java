// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LlamaSpit extends Projectile {
	public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) {
		super(type, level);
	}

	@Override
	protected double getDefaultGravity() {
		return 0.06;
	}

	@Override
	public void tick() {
		super.tick();
		Vec3 delta = this.getDeltaMovement();
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		if (hit.getType() != HitResult.Type.MISS) this.onHit(hit);
		if (this.isRemoved()) return;
		this.updateRotation();
		// The game also discards spit whose box holds no air block, before this water check; this
		// stub only discards it in water or a bubble column.
		if (this.isInWaterOrBubble()) {
			this.discard();
		} else {
			this.setDeltaMovement(delta.scale(0.99F));
			this.applyGravity();
			this.setPos(this.getX() + delta.x, this.getY() + delta.y, this.getZ() + delta.z);
		}
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		if (this.getOwner() instanceof LivingEntity owner) {
			Entity target = hit.getEntity();
			target.hurt(this.damageSources().spit(this, owner), 1.0F);
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult hit) {
		super.onHitBlock(hit);
		if (!this.level().isClientSide()) this.discard();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}
}
