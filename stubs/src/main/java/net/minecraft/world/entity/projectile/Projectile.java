// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	private UUID ownerUUID;
	private Entity cachedOwner;
	private boolean leftOwner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public void setOwner(Entity owner) {
		this.ownerUUID = owner == null ? null : owner.getUUID();
		this.cachedOwner = owner;
	}

	public Entity getOwner() {
		if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) return this.cachedOwner;
		if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
			this.cachedOwner = serverLevel.getEntity(this.ownerUUID);
			return this.cachedOwner;
		}
		return null;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		if (this.ownerUUID != null) tag.putUUID("Owner", this.ownerUUID);
		if (this.leftOwner) tag.putBoolean("LeftOwner", true);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		if (tag.hasUUID("Owner")) {
			this.ownerUUID = tag.getUUID("Owner");
			this.cachedOwner = null;
		}
		this.leftOwner = tag.getBoolean("LeftOwner");
	}

	@Override
	public void tick() {
		if (!this.leftOwner) this.leftOwner = this.checkLeftOwner();
		super.tick();
	}

	private boolean checkLeftOwner() {
		Entity owner = this.getOwner();
		return owner == null || !owner.getBoundingBox().intersects(this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0));
	}

	public Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
		return new Vec3(x, y, z).normalize()
				.add(this.random.triangle(0.0, 0.0172275 * inaccuracy), this.random.triangle(0.0, 0.0172275 * inaccuracy), this.random.triangle(0.0, 0.0172275 * inaccuracy))
				.scale(velocity);
	}

	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 movement = this.getMovementToShoot(x, y, z, velocity, inaccuracy);
		this.setDeltaMovement(movement);
		this.hasImpulse = true;
		double horizontal = movement.horizontalDistance();
		this.setYRot((float) (Mth.atan2(movement.x, movement.z) * 180.0F / (float) Math.PI));
		this.setXRot((float) (Mth.atan2(movement.y, horizontal) * 180.0F / (float) Math.PI));
		this.yRotO = this.getYRot();
		this.xRotO = this.getXRot();
	}

	protected void onHit(HitResult hit) {
		// Unlike the game's class, a block hit sends no projectile-land game event.
		if (hit.getType() == HitResult.Type.ENTITY) this.onHitEntity((EntityHitResult) hit);
		else if (hit.getType() == HitResult.Type.BLOCK) this.onHitBlock((BlockHitResult) hit);
	}

	protected void onHitEntity(EntityHitResult hit) {
	}

	protected void onHitBlock(BlockHitResult hit) {
		this.level().getBlockState(hit.getBlockPos()).onProjectileHit(this.level(), this.level().getBlockState(hit.getBlockPos()), hit, this);
	}

	protected boolean canHitEntity(Entity target) {
		if (!target.canBeHitByProjectile()) return false;
		Entity owner = this.getOwner();
		return owner == null || this.leftOwner || !owner.isPassengerOfSameVehicle(target);
	}

	protected void updateRotation() {
		Vec3 delta = this.getDeltaMovement();
		double horizontal = delta.horizontalDistance();
		this.setXRot(lerpRotation(this.xRotO, (float) (Mth.atan2(delta.y, horizontal) * 180.0F / (float) Math.PI)));
		this.setYRot(lerpRotation(this.yRotO, (float) (Mth.atan2(delta.x, delta.z) * 180.0F / (float) Math.PI)));
	}

	// A fifth of the way from one angle to the other, the short way round.
	protected static float lerpRotation(float from, float to) {
		return from + Mth.wrapDegrees(to - from) * 0.2F;
	}
}
