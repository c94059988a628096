// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
	public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);

	private final Inventory inventory = new Inventory(this);
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	protected FoodData foodData = new FoodData();
	private final Abilities abilities = new Abilities();
	private final ItemCooldowns cooldowns;
	private final GameProfile gameProfile;
	private HumanoidArm mainArm = HumanoidArm.RIGHT;
	public int totalExperience;
	protected int attackStrengthTicker;

	public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
		super(EntityType.PLAYER, level);
		this.setUUID(gameProfile.getId());
		this.gameProfile = gameProfile;
		this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide(), this);
		this.containerMenu = this.inventoryMenu;
		this.cooldowns = this.createItemCooldowns();
		this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// No luck attribute is added here, unlike the game's player.
		return LivingEntity.createLivingAttributes()
				.add(Attributes.ATTACK_DAMAGE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.1F)
				.add(Attributes.ATTACK_SPEED)
				.add(Attributes.ATTACK_KNOCKBACK)
				.add(Attributes.BLOCK_INTERACTION_RANGE)
				.add(Attributes.ENTITY_INTERACTION_RANGE);
	}

	protected ItemCooldowns createItemCooldowns() {
		return new ItemCooldowns();
	}

	public abstract boolean isSpectator();

	public abstract boolean isCreative();

	public boolean isSecondaryUseActive() {
		return this.isShiftKeyDown();
	}

	public boolean isLocalPlayer() {
		return false;
	}

	public GameProfile getGameProfile() {
		return this.gameProfile;
	}

	public Inventory getInventory() {
		return this.inventory;
	}

	public Abilities getAbilities() {
		return this.abilities;
	}

	public ItemCooldowns getCooldowns() {
		return this.cooldowns;
	}

	@Override
	public Component getName() {
		return Component.literal(this.gameProfile.getName());
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.PLAYERS;
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Fall flying and spin attack poses get the standing size here; the game gives them the
		// same 0.6 by 0.6 size as swimming.
		return switch (pose) {
			case SLEEPING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
			case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
			case SWIMMING -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
			case DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(1.62F);
			default -> STANDING_DIMENSIONS;
		};
	}

	// Ticking

	@Override
	public void tick() {
		if (this.attackStrengthTicker < Integer.MAX_VALUE) this.attackStrengthTicker++;
		super.tick();
		if (!this.level().isClientSide() && this.containerMenu != null && !this.containerMenu.stillValid(this)) {
			this.closeContainer();
			this.containerMenu = this.inventoryMenu;
		}
		this.cooldowns.tick();
		if (!this.level().isClientSide()) this.foodData.tick(this);
	}

	@Override
	public void aiStep() {
		this.inventory.tick();
		// On the ground the player walks at its movement speed.
		this.setSpeed((float) this.getAttributeValue(Attributes.MOVEMENT_SPEED));
		super.aiStep();
		if (this.isAlive() && !this.isSpectator()) {
			for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(1.0, 0.5, 1.0))) {
				if (!entity.isRemoved()) entity.playerTouch(this);
			}
		}
	}

	@Override
	public void travel(Vec3 input) {
		// Flight here ignores the input and damps all movement by 0.6; the game's flight still
		// steers through the normal travel and damps only the vertical speed.
		if (this.abilities.flying && !this.isPassenger()) {
			this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
			this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
			this.resetFallDistance();
		} else {
			super.travel(input);
		}
	}

	@Override
	protected boolean isImmobile() {
		return super.isImmobile() || this.isSleeping();
	}

	// Equipment

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot) {
			case MAINHAND -> this.inventory.getSelected();
			case OFFHAND -> this.inventory.offhand.get(0);
			case BODY -> ItemStack.EMPTY;
			default -> this.inventory.armor.get(slot.getIndex());
		};
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		switch (slot) {
			case MAINHAND -> this.inventory.setItem(this.inventory.selected, stack);
			case OFFHAND -> this.inventory.offhand.set(0, stack);
			case BODY -> {
			}
			default -> this.inventory.armor.set(slot.getIndex(), stack);
		}
	}

	@Override
	public HumanoidArm getMainArm() {
		return this.mainArm;
	}

	public void setMainArm(HumanoidArm mainArm) {
		this.mainArm = mainArm;
	}

	public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
		return this.drop(stack, false, includeThrowerName);
	}

	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		if (stack.isEmpty()) return null;
		// The thrower flag is ignored here, and the forward throw has none of the game's small
		// random spread.
		ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
		item.setPickUpDelay(40);
		if (dropAround) {
			float speed = this.random.nextFloat() * 0.5F;
			float angle = this.random.nextFloat() * (float) (Math.PI * 2);
			item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
		} else {
			Vec3 look = this.getLookAngle().scale(0.3);
			item.setDeltaMovement(look.x, look.y + 0.1, look.z);
		}
		if (!this.level().isClientSide()) this.level().addFreshEntity(item);
		return item;
	}

	// Menus and messages

	public OptionalInt openMenu(MenuProvider provider) {
		return OptionalInt.empty();
	}

	public void closeContainer() {
		this.containerMenu = this.inventoryMenu;
	}

	public void displayClientMessage(Component message, boolean actionBar) {
	}

	// Combat

	// Posts AttackEntityEvent, then hurts the target with the attack damage attribute and knocks it back.
	public void attack(Entity target) {
		if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
		if (!target.isAttackable()) return;
		// Unlike the game's attack, this stub has no critical hits, sweep attacks, enchantment
		// bonus damage or food exhaustion.
		float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
		float strength = this.getAttackStrengthScale(0.5F);
		damage *= 0.2F + strength * strength * 0.8F;
		this.resetAttackStrengthTicker();
		if (damage <= 0.0F) return;
		float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (this.isSprinting() && strength > 0.9F ? 1.0F : 0.0F);
		ItemStack weapon = this.getMainHandItem();
		DamageSource source = this.damageSources().playerAttack(this);
		if (target.hurt(source, damage)) {
			if (knockback > 0.0F) {
				float yaw = this.getYRot() * (float) (Math.PI / 180.0);
				if (target instanceof LivingEntity living) living.knockback(knockback * 0.5F, Mth.sin(yaw), -Mth.cos(yaw));
				else target.push(-Mth.sin(yaw) * knockback * 0.5F, 0.1, Mth.cos(yaw) * knockback * 0.5F);
				this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
				this.setSprinting(false);
			}
			this.setLastHurtMob(target);
			// A weapon that took part in the hit wears for it.
			if (target instanceof LivingEntity living && !weapon.isEmpty()) {
				if (weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
				if (weapon.isEmpty()) this.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
			}
		}
	}

	public float getCurrentItemAttackStrengthDelay() {
		return (float) (1.0 / this.getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
	}

	public float getAttackStrengthScale(float partialTick) {
		return Mth.clamp((this.attackStrengthTicker + partialTick) / this.getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
	}

	public void resetAttackStrengthTicker() {
		this.attackStrengthTicker = 0;
	}

	// No teams here: any player may harm another.
	public boolean canHarmPlayer(Player other) {
		return true;
	}

	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		return super.isInvulnerableTo(source) || this.abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
	}

	@Override
	public boolean canBeSeenAsEnemy() {
		return !this.abilities.invulnerable && super.canBeSeenAsEnemy();
	}

	// Building and mining

	public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
		// The stack and face are ignored here; when building is off, the game still allows an item
		// whose adventure rule lists the block.
		return this.abilities.mayBuild;
	}

	public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
		// The held item is not consulted here; in adventure mode without build rights, the game
		// still allows a block that the main-hand item may break.
		return gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE && !this.abilities.mayBuild;
	}

	public double blockInteractionRange() {
		return this.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
	}

	// The held item's speed, posted through PlayerEvent.BreakSpeed.
	public float getDigSpeed(BlockState state, BlockPos pos) {
		// No haste, mining fatigue or underwater slowdown changes the speed here, unlike the game.
		float speed = this.inventory.getDestroySpeed(state);
		if (!this.onGround()) speed /= 5.0F;
		PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, pos);
		return NeoForge.EVENT_BUS.post(event).isCanceled() ? -1.0F : event.getNewSpeed();
	}

	// Whether the block drops anything when this player breaks it: it needs no tool, or the held item is one for it.
	public boolean hasCorrectToolForDrops(BlockState state) {
		return !state.requiresCorrectToolForDrops() || this.inventory.getSelected().isCorrectToolForDrops(state);
	}

	// Experience

	// Only the running total is kept: nothing here reads experience levels.
	public void giveExperiencePoints(int amount) {
		PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, amount);
		if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
		this.totalExperience = Math.max(this.totalExperience + event.getAmount(), 0);
	}

	public boolean canEat(boolean canAlwaysEat) {
		return this.abilities.invulnerable || canAlwaysEat || this.foodData.needsFood();
	}

	@Override
	public boolean hasInfiniteMaterials() {
		return this.abilities.instabuild;
	}

	@Override
	public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
		this.foodData.eat(properties);
		return super.eat(level, food, properties);
	}

	// Flying

	public void stopFallFlying() {
		this.setFallFlying(false);
	}

	// Saving

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.put("Inventory", this.inventory.save(new ListTag()));
		tag.putInt("SelectedItemSlot", this.inventory.selected);
		tag.putInt("XpTotal", this.totalExperience);
		this.foodData.addAdditionalSaveData(tag);
		this.abilities.addSaveData(tag);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.setUUID(this.gameProfile.getId());
		this.inventory.load(tag.getList("Inventory", 10));
		this.inventory.selected = tag.getInt("SelectedItemSlot");
		this.totalExperience = tag.getInt("XpTotal");
		this.foodData.readAdditionalSaveData(tag);
		this.abilities.loadSaveData(tag);
	}
}
