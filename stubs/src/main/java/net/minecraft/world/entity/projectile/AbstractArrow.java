// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// The mod's one arrow (its nail) handles its own entity hits, pickup and despawning; this flies it and sticks it in blocks.
public abstract class AbstractArrow extends Projectile {
	private BlockState lastState;
	protected boolean inGround;

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
		super(type, level);
	}

	protected abstract ItemStack getDefaultPickupItem();

	/**
	 * Abstract here, while the game's arrow counts its life in this method and discards itself
	 * after 1200 ticks.
	 */
	protected abstract void tickDespawn();

	/**
	 * Abstract here, while the game's arrow keeps the pierce level in synced data.
	 */
	public abstract byte getPierceLevel();

	/**
	 * Defines no synced data, while the game's arrow syncs its flags and pierce level.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected double getDefaultGravity() {
		return 0.05;
	}

	// Nothing here plays sounds: the hit sound is not kept.
	public void setSoundEvent(SoundEvent soundEvent) {
	}

	public void setNoPhysics(boolean noPhysics) {
		this.noPhysics = noPhysics;
	}

	public boolean isNoPhysics() {
		return this.noPhysics;
	}

	// Stuck in a block, it stays until that block changes and leaves it room. In flight it hits the entities on this tick's
	// path (all of them when it pierces, else the first), or else the block it meets, then moves, slows and falls.
	@Override
	public void tick() {
		super.tick();
		if (this.inGround && !this.isNoPhysics()) {
			if (this.level().getBlockState(this.blockPosition()) != this.lastState && this.level().noCollision(new AABB(this.position(), this.position()).inflate(0.06))) {
				this.inGround = false;
				this.setDeltaMovement(Vec3.ZERO);
			} else if (!this.level().isClientSide()) {
				this.tickDespawn();
			}
			return;
		}
		Vec3 from = this.position();
		Vec3 to = from.add(this.getDeltaMovement());
		if (!this.isNoPhysics()) {
			HitResult blockHit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (blockHit.getType() != HitResult.Type.MISS) to = blockHit.getLocation();
			boolean hitEntity = false;
			for (EntityHitResult hit = this.findHitEntity(from, to); hit != null && !this.isRemoved(); hit = this.getPierceLevel() > 0 ? this.findHitEntity(from, to) : null) {
				this.onHit(hit);
				hitEntity = true;
			}
			if (!hitEntity && blockHit.getType() != HitResult.Type.MISS && !this.isRemoved()) this.onHit(blockHit);
			if (this.isRemoved()) return;
		}
		Vec3 delta = this.getDeltaMovement();
		this.setYRot((float) (Mth.atan2(delta.x, delta.z) * 180.0F / (float) Math.PI));
		this.setXRot((float) (Mth.atan2(delta.y, delta.horizontalDistance()) * 180.0F / (float) Math.PI));
		this.setDeltaMovement(delta.scale(this.isInWater() ? 0.6F : 0.99F));
		if (!this.isNoPhysics()) this.applyGravity();
		this.setPos(this.getX() + delta.x, this.getY() + delta.y, this.getZ() + delta.z);
	}

	private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
		return ProjectileUtil.getEntityHitResult(this.level(), this, from, to, this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0), this::canHitEntity);
	}

	// Stops at the hit point, backed a little out of the block, and sticks there.
	@Override
	protected void onHitBlock(BlockHitResult hit) {
		// Unlike the game's arrow, this plays no hit sound, sets no shake time and does not clear
		// the crit flag or the pierce state.
		this.lastState = this.level().getBlockState(hit.getBlockPos());
		super.onHitBlock(hit);
		Vec3 toHit = hit.getLocation().subtract(this.position());
		this.setDeltaMovement(toHit);
		Vec3 back = toHit.normalize().scale(0.05);
		this.setPosRaw(this.getX() - back.x, this.getY() - back.y, this.getZ() - back.z);
		this.inGround = true;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("inGround", this.inGround);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.inGround = tag.getBoolean("inGround");
	}
}
