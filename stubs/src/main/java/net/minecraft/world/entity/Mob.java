// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
	public final GoalSelector goalSelector = new GoalSelector();
	public final GoalSelector targetSelector = new GoalSelector();
	protected LookControl lookControl;
	protected MoveControl moveControl;
	protected JumpControl jumpControl;
	protected PathNavigation navigation;
	private final Sensing sensing;
	protected int xpReward;
	public int ambientSoundTime;
	private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
	private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
	private ItemStack bodyArmorItem = ItemStack.EMPTY;
	protected final float[] handDropChances = new float[2];
	protected final float[] armorDropChances = new float[4];
	private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
	private LivingEntity target;
	private boolean persistenceRequired;
	private boolean noAi;
	private boolean leftHanded;
	private boolean aggressive;
	private BlockPos restrictCenter = BlockPos.ZERO;
	private float restrictRadius = -1.0F;
	private MobSpawnType spawnType;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.lookControl = new LookControl(this);
		this.moveControl = new MoveControl(this);
		this.jumpControl = new JumpControl(this);
		this.navigation = this.createNavigation(level);
		this.sensing = new Sensing(this);
		java.util.Arrays.fill(this.handDropChances, 0.085F);
		java.util.Arrays.fill(this.armorDropChances, 0.085F);
		if (level != null && !level.isClientSide()) this.registerGoals();
	}

	protected void registerGoals() {
	}

	public static AttributeSupplier.Builder createMobAttributes() {
		return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
	}

	protected PathNavigation createNavigation(Level level) {
		return new GroundPathNavigation(this, level);
	}

	public PathNavigation getNavigation() {
		return this.navigation;
	}

	public LookControl getLookControl() {
		return this.lookControl;
	}

	public MoveControl getMoveControl() {
		return this.moveControl;
	}

	public JumpControl getJumpControl() {
		return this.jumpControl;
	}

	public Sensing getSensing() {
		return this.sensing;
	}

	public float getPathfindingMalus(PathType type) {
		Float malus = this.pathfindingMalus.get(type);
		return malus == null ? type.getMalus() : malus;
	}

	public void setPathfindingMalus(PathType type, float malus) {
		this.pathfindingMalus.put(type, malus);
	}

	// Ticking

	@Override
	public void baseTick() {
		super.baseTick();
		if (this.isAlive() && this.random.nextInt(1000) < this.ambientSoundTime++) {
			this.ambientSoundTime = -this.getAmbientSoundInterval();
			this.playAmbientSound();
		}
	}

	@Override
	public boolean isEffectiveAi() {
		return super.isEffectiveAi() && !this.isNoAi();
	}

	@Override
	protected int getBaseExperienceReward() {
		return this.xpReward;
	}

	@Override
	protected boolean canTravel() {
		return !this.isNoAi();
	}

	// Every other tick the selectors pick goals; in between only the goals that need every tick run.
	@Override
	protected final void serverAiStep() {
		this.noActionTime++;
		this.sensing.tick();
		if ((this.tickCount + this.getId()) % 2 == 0 && this.tickCount > 1) {
			this.targetSelector.tick();
			this.goalSelector.tick();
		} else {
			this.targetSelector.tickRunningGoals(false);
			this.goalSelector.tickRunningGoals(false);
		}
		this.navigation.tick();
		this.customServerAiStep();
		this.moveControl.tick();
		this.lookControl.tick();
		this.jumpControl.tick();
	}

	protected void customServerAiStep() {
	}

	@Override
	public void setSpeed(float speed) {
		super.setSpeed(speed);
		this.setZza(speed);
	}

	public void setZza(float zza) {
		this.zza = zza;
	}

	public void setXxa(float xxa) {
		this.xxa = xxa;
	}

	public int getMaxHeadXRot() {
		return 40;
	}

	public int getHeadRotSpeed() {
		return 10;
	}

	// Targets

	public LivingEntity getTarget() {
		return this.target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}

	public boolean isAggressive() {
		return this.aggressive;
	}

	public void setAggressive(boolean aggressive) {
		this.aggressive = aggressive;
	}

	/**
	 * Unlike the game, no enchantment changes the damage or knockback here, and no post-attack
	 * enchantment effects run; only the two attribute values count.
	 */
	public boolean doHurtTarget(Entity target) {
		float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
		DamageSource source = this.damageSources().mobAttack(this);
		float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
		boolean hurt = target.hurt(source, damage);
		if (hurt) {
			if (knockback > 0.0F && target instanceof LivingEntity living) {
				float yaw = this.getYRot() * (float) (Math.PI / 180.0);
				living.knockback(knockback * 0.5F, Mth.sin(yaw), -Mth.cos(yaw));
				this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
			}
			this.setLastHurtMob(target);
		}
		return hurt;
	}

	public boolean isWithinMeleeAttackRange(LivingEntity target) {
		return this.getAttackBoundingBox().intersects(target.getBoundingBox());
	}

	// A mob reaches about 0.83 blocks beyond its own box.
	protected net.minecraft.world.phys.AABB getAttackBoundingBox() {
		return this.getBoundingBox().inflate(0.83, 0.0, 0.83);
	}

	// Spawning and despawning

	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
		this.spawnType = spawnType;
		return spawnGroupData;
	}

	public MobSpawnType getSpawnType() {
		return this.spawnType;
	}

	/**
	 * The game asks the block below whether it is a valid spawn for this type; the stub accepts
	 * any block below with a collision shape, and only SPAWNER skips the check.
	 */
	public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		BlockPos below = pos.below();
		return spawnType == MobSpawnType.SPAWNER || !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
	}

	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return true;
	}

	// The game discards such a mob in peaceful; the stand-in's difficulty stays normal.
	protected boolean shouldDespawnInPeaceful() {
		return false;
	}

	// As the game does: gone at once beyond the category's despawn distance from the nearest player, and now and then when
	// idle for 30 seconds out of the no-despawn distance; never when persistence is required. (The game also restarts the
	// idle time of mobs near a player; the stand-in leaves it counting.)
	@Override
	public void checkDespawn() {
		if (this.isPersistenceRequired()) return;
		Entity nearest = this.level().getNearestPlayer(this, -1.0);
		if (nearest == null) return;
		double distance = nearest.distanceToSqr(this);
		int far = this.getType().getCategory().getDespawnDistance(), near = this.getType().getCategory().getNoDespawnDistance();
		if (distance > far * far && this.removeWhenFarAway(distance)
				|| this.noActionTime > 600 && distance > near * near && this.random.nextInt(800) == 0 && this.removeWhenFarAway(distance)) this.discard();
	}

	public boolean isPersistenceRequired() {
		return this.persistenceRequired;
	}

	public void setPersistenceRequired() {
		this.persistenceRequired = true;
	}

	public boolean isNoAi() {
		return this.noAi;
	}

	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}

	public boolean isLeftHanded() {
		return this.leftHanded;
	}

	public void setLeftHanded(boolean leftHanded) {
		this.leftHanded = leftHanded;
	}

	@Override
	public HumanoidArm getMainArm() {
		return this.isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
	}

	// Restriction and leash

	public boolean isWithinRestriction(BlockPos pos) {
		return this.restrictRadius == -1.0F || this.restrictCenter.distSqr(pos) < this.restrictRadius * this.restrictRadius;
	}

	public void restrictTo(BlockPos pos, int radius) {
		this.restrictCenter = pos;
		this.restrictRadius = radius;
	}

	public BlockPos getRestrictCenter() {
		return this.restrictCenter;
	}

	public float getRestrictRadius() {
		return this.restrictRadius;
	}

	public void clearRestriction() {
		this.restrictRadius = -1.0F;
	}

	public boolean hasRestriction() {
		return this.restrictRadius != -1.0F;
	}

	public boolean canBeLeashed() {
		return true;
	}

	// The stand-in has no leads: no mob is ever leashed.
	public boolean isLeashed() {
		return false;
	}

	// Interaction

	@Override
	public final InteractionResult interact(Player player, InteractionHand hand) {
		return this.isAlive() ? this.mobInteract(player, hand) : InteractionResult.PASS;
	}

	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	// Sounds

	public int getAmbientSoundInterval() {
		return 80;
	}

	public void playAmbientSound() {
		SoundEvent sound = this.getAmbientSound();
		if (sound != null) this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
	}

	protected SoundEvent getAmbientSound() {
		return null;
	}

	// Equipment

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot.getType()) {
			case HAND -> this.handItems.get(slot.getIndex());
			case HUMANOID_ARMOR -> this.armorItems.get(slot.getIndex());
			case ANIMAL_ARMOR -> this.bodyArmorItem;
		};
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		switch (slot.getType()) {
			case HAND -> this.handItems.set(slot.getIndex(), stack);
			case HUMANOID_ARMOR -> this.armorItems.set(slot.getIndex(), stack);
			case ANIMAL_ARMOR -> this.bodyArmorItem = stack;
		}
	}

	/**
	 * The game keeps a drop chance for the body armor slot too; the stub ignores it, and
	 * getEquipmentDropChance gives 0 there, so body armor never drops.
	 */
	public void setDropChance(EquipmentSlot slot, float chance) {
		switch (slot.getType()) {
			case HAND -> this.handDropChances[slot.getIndex()] = chance;
			case HUMANOID_ARMOR -> this.armorDropChances[slot.getIndex()] = chance;
			case ANIMAL_ARMOR -> {
			}
		}
	}

	protected float getEquipmentDropChance(EquipmentSlot slot) {
		return switch (slot.getType()) {
			case HAND -> this.handDropChances[slot.getIndex()];
			case HUMANOID_ARMOR -> this.armorDropChances[slot.getIndex()];
			case ANIMAL_ARMOR -> 0.0F;
		};
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean byPlayer) {
		super.dropCustomDeathLoot(level, source, byPlayer);
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = this.getItemBySlot(slot);
			float chance = this.getEquipmentDropChance(slot);
			// Unlike the game, enchantments can neither change the chance nor block a drop, and
			// chance drops keep full durability instead of random wear.
			if (!stack.isEmpty() && (chance > 1.0F || byPlayer && this.random.nextFloat() < chance)) {
				this.spawnAtLocation(stack);
				this.setItemSlot(slot, ItemStack.EMPTY);
			}
		}
	}

	// Saving

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		// The game also saves the drop chances and the body armor item; the stub does not, so
		// after a reload the chances are back to 0.085 and body armor is empty.
		super.addAdditionalSaveData(tag);
		tag.putBoolean("PersistenceRequired", this.persistenceRequired);
		tag.putBoolean("LeftHanded", this.leftHanded);
		if (this.noAi) tag.putBoolean("NoAI", true);
		if (this.spawnType != null) tag.putString("neoforge:spawn_type", this.spawnType.name());
		ListTag hands = new ListTag();
		for (ItemStack stack : this.handItems) hands.add(stack.isEmpty() ? new CompoundTag() : stack.save(this.registryAccess()));
		tag.put("HandItems", hands);
		ListTag armor = new ListTag();
		for (ItemStack stack : this.armorItems) armor.add(stack.isEmpty() ? new CompoundTag() : stack.save(this.registryAccess()));
		tag.put("ArmorItems", armor);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.persistenceRequired = tag.getBoolean("PersistenceRequired");
		this.leftHanded = tag.getBoolean("LeftHanded");
		this.noAi = tag.getBoolean("NoAI");
		if (tag.contains("neoforge:spawn_type")) this.spawnType = MobSpawnType.valueOf(tag.getString("neoforge:spawn_type"));
		ListTag hands = tag.getList("HandItems", 10);
		for (int i = 0; i < hands.size() && i < this.handItems.size(); i++) this.handItems.set(i, ItemStack.parseOptional(this.registryAccess(), hands.getCompound(i)));
		ListTag armor = tag.getList("ArmorItems", 10);
		for (int i = 0; i < armor.size() && i < this.armorItems.size(); i++) this.armorItems.set(i, ItemStack.parseOptional(this.registryAccess(), armor.getCompound(i)));
	}
}
