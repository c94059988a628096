// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class AbstractArrow extends Projectile {
	private static final EntityDataAccessor<Byte> PIERCE_LEVEL = SynchedEntityData.defineId(AbstractArrow.class, EntityDataSerializers.BYTE);

	private BlockState lastState;
	protected boolean inGround;
	protected int inGroundTime;
	public Pickup pickup = Pickup.DISALLOWED;
	public int shakeTime;
	private int life;
	private double baseDamage = 2.0;
	private SoundEvent soundEvent = SoundEvents.ARROW_HIT;
	private final Set<Integer> piercedEntities = new HashSet<>();
	private ItemStack pickupItemStack = this.getDefaultPickupItem();

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
		super(type, level);
	}

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
		this(type, level);
		this.pickupItemStack = pickupItemStack.copy();
		this.setPos(x, y, z);
	}

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
		this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
		this.setOwner(owner);
		if (owner instanceof Player) this.pickup = Pickup.ALLOWED;
	}

	protected abstract ItemStack getDefaultPickupItem();

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(PIERCE_LEVEL, (byte) 0);
	}

	@Override
	protected double getDefaultGravity() {
		return 0.05;
	}

	public void setSoundEvent(SoundEvent soundEvent) {
		this.soundEvent = soundEvent;
	}

	public void setNoPhysics(boolean noPhysics) {
		this.noPhysics = noPhysics;
	}

	public boolean isNoPhysics() {
		return this.noPhysics;
	}

	public void setPierceLevel(byte level) {
		this.entityData.set(PIERCE_LEVEL, level);
	}

	public byte getPierceLevel() {
		return this.entityData.get(PIERCE_LEVEL);
	}

	public ItemStack getPickupItem() {
		return this.pickupItemStack.copy();
	}

	// Flies until it meets a block (then sticks in it) or entities (which it hurts, piercing as many as its level allows).
	@Override
	public void tick() {
		super.tick();
		boolean noClip = this.isNoPhysics();
		Vec3 delta = this.getDeltaMovement();
		BlockPos pos = this.blockPosition();
		BlockState state = this.level().getBlockState(pos);
		if (!state.isAir() && !noClip) {
			VoxelShape shape = state.getCollisionShape(this.level(), pos);
			for (AABB box : shape.toAabbs()) {
				if (box.move(pos).contains(this.position())) {
					this.inGround = true;
					break;
				}
			}
		}
		if (this.shakeTime > 0) this.shakeTime--;
		if (this.isInWaterOrRain()) this.clearFire();
		if (this.inGround && !noClip) {
			if (this.lastState != state && this.level().noCollision(new AABB(this.position(), this.position()).inflate(0.06))) {
				this.inGround = false;
				this.setDeltaMovement(delta.multiply(this.random.nextFloat() * 0.2F, this.random.nextFloat() * 0.2F, this.random.nextFloat() * 0.2F));
				this.life = 0;
			} else if (!this.level().isClientSide()) {
				this.tickDespawn();
			}
			this.inGroundTime++;
			return;
		}
		this.inGroundTime = 0;
		Vec3 from = this.position();
		Vec3 to = from.add(delta);
		HitResult hit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
		while (!this.isRemoved()) {
			EntityHitResult entityHit = this.findHitEntity(from, to);
			if (entityHit != null) hit = entityHit;
			if (hit != null && hit.getType() == HitResult.Type.ENTITY) {
				Entity target = ((EntityHitResult) hit).getEntity();
				if (target instanceof Player victim && this.getOwner() instanceof Player owner && !owner.canHarmPlayer(victim)) {
					hit = null;
					entityHit = null;
				}
			}
			if (hit != null && hit.getType() != HitResult.Type.MISS && !noClip) {
				this.onHit(hit);
				this.hasImpulse = true;
			}
			if (entityHit == null || this.getPierceLevel() <= 0) break;
			hit = null;
		}
		if (this.isRemoved()) return;
		delta = this.getDeltaMovement();
		double x = this.getX() + delta.x;
		double y = this.getY() + delta.y;
		double z = this.getZ() + delta.z;
		double horizontal = delta.horizontalDistance();
		if (noClip) this.setYRot((float) (Mth.atan2(-delta.x, -delta.z) * 180.0F / (float) Math.PI));
		else this.setYRot((float) (Mth.atan2(delta.x, delta.z) * 180.0F / (float) Math.PI));
		this.setXRot((float) (Mth.atan2(delta.y, horizontal) * 180.0F / (float) Math.PI));
		this.setXRot(lerpRotation(this.xRotO, this.getXRot()));
		this.setYRot(lerpRotation(this.yRotO, this.getYRot()));
		float inertia = this.isInWater() ? this.getWaterInertia() : 0.99F;
		this.setDeltaMovement(delta.scale(inertia));
		if (!noClip) this.applyGravity();
		this.setPos(x, y, z);
	}

	protected float getWaterInertia() {
		return 0.6F;
	}

	protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
		return ProjectileUtil.getEntityHitResult(this.level(), this, from, to, this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0), this::canHitEntity);
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		return super.canHitEntity(target) && !this.piercedEntities.contains(target.getId());
	}

	protected void tickDespawn() {
		this.life++;
		if (this.life >= 1200) this.discard();
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		Entity target = hit.getEntity();
		int damage = Mth.ceil(Mth.clamp(this.getDeltaMovement().length() * this.baseDamage, 0.0, Integer.MAX_VALUE));
		if (this.getPierceLevel() > 0) {
			if (this.piercedEntities.size() >= this.getPierceLevel() + 1) {
				this.discard();
				return;
			}
			this.piercedEntities.add(target.getId());
		}
		Entity owner = this.getOwner();
		DamageSource source = this.damageSources().arrow(this, owner != null ? owner : this);
		if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
		if (target.hurt(source, damage)) {
			if (target instanceof LivingEntity living) this.doPostHurtEffects(living);
			this.playSound(this.soundEvent, 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
			if (this.getPierceLevel() <= 0) this.discard();
		} else {
			this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
			this.setYRot(this.getYRot() + 180.0F);
			this.yRotO += 180.0F;
			if (!this.level().isClientSide() && this.getDeltaMovement().lengthSqr() < 1.0E-7) {
				if (this.pickup == Pickup.ALLOWED) this.spawnAtLocation(this.getPickupItem(), 0.1F);
				this.discard();
			}
		}
	}

	protected void doPostHurtEffects(LivingEntity target) {
	}

	@Override
	protected void onHitBlock(BlockHitResult hit) {
		this.lastState = this.level().getBlockState(hit.getBlockPos());
		super.onHitBlock(hit);
		Vec3 toHit = hit.getLocation().subtract(this.getX(), this.getY(), this.getZ());
		this.setDeltaMovement(toHit);
		Vec3 back = toHit.normalize().scale(0.05);
		this.setPosRaw(this.getX() - back.x, this.getY() - back.y, this.getZ() - back.z);
		this.inGround = true;
		this.shakeTime = 7;
		this.setPierceLevel((byte) 0);
		this.setSoundEvent(SoundEvents.ARROW_HIT);
		this.piercedEntities.clear();
	}

	@Override
	public void playerTouch(Player player) {
		if (!this.level().isClientSide() && (this.inGround || this.isNoPhysics()) && this.shakeTime <= 0 && this.tryPickup(player)) {
			this.discard();
		}
	}

	protected boolean tryPickup(Player player) {
		return switch (this.pickup) {
			case ALLOWED -> player.getInventory().add(this.getPickupItem());
			case CREATIVE_ONLY -> player.getAbilities().instabuild;
			default -> false;
		};
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putShort("life", (short) this.life);
		tag.putByte("shake", (byte) this.shakeTime);
		tag.putBoolean("inGround", this.inGround);
		tag.putByte("pickup", (byte) this.pickup.ordinal());
		tag.putDouble("damage", this.baseDamage);
		tag.putByte("PierceLevel", this.getPierceLevel());
		tag.put("item", this.pickupItemStack.save(this.registryAccess()));
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.life = tag.getShort("life");
		this.shakeTime = tag.getByte("shake") & 255;
		this.inGround = tag.getBoolean("inGround");
		if (tag.contains("damage", 99)) this.baseDamage = tag.getDouble("damage");
		this.pickup = Pickup.values()[Math.min(tag.getByte("pickup"), 2)];
		this.setPierceLevel(tag.getByte("PierceLevel"));
		if (tag.contains("item", 10)) this.pickupItemStack = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("item"));
	}

	public enum Pickup {
		DISALLOWED,
		ALLOWED,
		CREATIVE_ONLY;
	}
}
