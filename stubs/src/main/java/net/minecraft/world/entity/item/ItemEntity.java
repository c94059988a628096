// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final int LIFETIME = 6000;

	private int age;
	private int pickupDelay;
	private int health = 5;
	private UUID target;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
		this.setYRot(this.random.nextFloat() * 360.0F);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
		this(EntityType.ITEM, level);
		this.setPos(x, y, z);
		this.setDeltaMovement(dx, dy, dz);
		this.setItem(stack);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_ITEM, ItemStack.EMPTY);
	}

	@Override
	protected double getDefaultGravity() {
		return 0.04;
	}

	public ItemStack getItem() {
		return this.entityData.get(DATA_ITEM);
	}

	public void setItem(ItemStack stack) {
		this.entityData.set(DATA_ITEM, stack);
	}

	public UUID getTarget() {
		return this.target;
	}

	public void setDefaultPickUpDelay() {
		this.pickupDelay = 10;
	}

	public void setPickUpDelay(int ticks) {
		this.pickupDelay = ticks;
	}

	public boolean hasPickUpDelay() {
		return this.pickupDelay > 0;
	}

	@Override
	public void tick() {
		if (this.getItem().isEmpty()) {
			this.discard();
			return;
		}
		super.tick();
		// This stub counts down every delay, unlike the game, which never counts down a pickup
		// delay of 32767.
		if (this.pickupDelay > 0) this.pickupDelay--;
		this.applyGravity();
		this.moveAndSlowDown();
		// Age always grows here, where the game never ages an item whose age is -32768; this stub
		// also never merges nearby matching stacks or floats in water as the game's item does.
		this.age++;
		if (!this.level().isClientSide() && this.age >= LIFETIME) this.discard();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (this.isInvulnerableTo(source)) return false;
		if (this.level().isClientSide()) return true;
		this.markHurt();
		this.health = (int) (this.health - amount);
		if (this.health <= 0) this.discard();
		return true;
	}

	// Goes into the touching player's inventory once the pickup delay is over.
	@Override
	public void playerTouch(Player player) {
		if (this.level().isClientSide() || this.pickupDelay > 0) return;
		if (this.target != null && !this.target.equals(player.getUUID())) return;
		ItemStack stack = this.getItem();
		int count = stack.getCount();
		if (player.getInventory().add(stack) || stack.getCount() < count) {
			if (stack.isEmpty()) this.discard();
			else this.setItem(stack);
		}
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putShort("Health", (short) this.health);
		tag.putShort("Age", (short) this.age);
		tag.putShort("PickupDelay", (short) this.pickupDelay);
		if (this.target != null) tag.putUUID("Owner", this.target);
		if (!this.getItem().isEmpty()) tag.put("Item", this.getItem().save(this.registryAccess()));
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		this.health = tag.getShort("Health");
		this.age = tag.getShort("Age");
		if (tag.contains("PickupDelay")) this.pickupDelay = tag.getShort("PickupDelay");
		if (tag.hasUUID("Owner")) this.target = tag.getUUID("Owner");
		if (tag.contains("Item", 10)) this.setItem(ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Item")));
		if (this.getItem().isEmpty()) this.discard();
	}
}
