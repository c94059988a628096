/*
 * A guard dwarf that fights monsters and hostile or threatening players and otherwise keeps its
 * distance from distrusted ones. canAttack and setTarget filter every target through colony alert
 * and reputation checks and through the combat goal's returning state; the goal fields let these
 * checks and isWatchingPlayer query running goals. For attack animations, the server bumps a
 * synced counter and throw flag after a successful melee hit or a rock throw. Each client compares
 * the counter every tick and plays the attack animation for 10 ticks when it changes. The guard
 * spawns with an iron sword that never drops, and its texture variant and extra item handler are
 * saved to NBT.
 */
package net.mellanex.dwarfstyranny.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;
import net.neoforged.neoforge.items.wrapper.EntityArmorInvWrapper;
import net.neoforged.neoforge.items.wrapper.EntityHandsInvWrapper;
import net.mellanex.dwarfstyranny.entity.ai.DwarfGuardCombatGoal;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

public class DwarfGuardEntity extends DwarfIdleMob {
	public static final int TEXTURE_VARIANT_COUNT = 16;
	public static final EntityDataAccessor<Integer> DATA_TextureVariant = SynchedEntityData.defineId(DwarfGuardEntity.class, EntityDataSerializers.INT);
	/**
	 * Only changes of this value matter to clients, not the number itself.
	 */
	public static final EntityDataAccessor<Integer> DATA_AttackAnimation = SynchedEntityData.defineId(DwarfGuardEntity.class, EntityDataSerializers.INT);
	/**
	 * Length of one attack animation in client ticks.
	 */
	private static final int ATTACK_ANIMATION_DURATION_TICKS = 10;
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState attackAnimationState = new AnimationState();
	/**
	 * Set together with the counter bump, so clients can tell a rock throw from a melee swing
	 * through isThrowAnimation.
	 */
	private static final EntityDataAccessor<Boolean> DATA_ThrowAnimation = SynchedEntityData.defineId(DwarfGuardEntity.class, EntityDataSerializers.BOOLEAN);

	public boolean isThrowAnimation() {
		return this.entityData.get(DATA_ThrowAnimation);
	}
	/**
	 * Rock throws reuse the melee animation path, with the throw flag set.
	 */
	public void playRockThrowAnimation() {
		playAttackAnimation(true);
	}

	private void playAttackAnimation(boolean throwing) {
		// Server only; clients learn of the attack through the synced fields.
		if (level().isClientSide())
			return;
		this.entityData.set(DATA_ThrowAnimation, throwing);
		// Bumping the synced id tells clients to restart the attack animation
		int id = this.entityData.get(DATA_AttackAnimation);
		// Wraps to 0 instead of overflowing; e.g. 5 becomes 6 and MAX_VALUE becomes 0, and either
		// way clients see a change.
		this.entityData.set(DATA_AttackAnimation, id == Integer.MAX_VALUE ? 0 : id + 1);
	}
	private final ItemStackHandler inventory = new ItemStackHandler(0);
	/**
	 * Slot indexes run through the extra handler first, then the hands, then the armor.
	 */
	private final CombinedInvWrapper combined = new CombinedInvWrapper(new IItemHandlerModifiable[]{inventory, new EntityHandsInvWrapper(this), new EntityArmorInvWrapper(this)});
	/**
	 * Client-side state: frames left to play, the last counter seen, and whether a baseline has
	 * been taken yet.
	 */
	private int attackAnimationTicks;
	private int lastAttackAnimationId;
	private boolean attackAnimationInitialized;
	/**
	 * Game time before which the aggressive voice line cannot play again.
	 */
	private long nextAggressiveVoiceTime;
	/**
	 * Both goals are null until registerGoals runs, so every use checks for null first.
	 */
	private DwarfReputationReaction.WatchDistrustedPlayerGoal watchPlayerGoal;
	private DwarfGuardCombatGoal combatGoal;

	public DwarfGuardEntity(EntityType<DwarfGuardEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setPersistenceRequired();
		refreshDimensions();
	}
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_TextureVariant, 0);
		builder.define(DATA_AttackAnimation, 0);
		builder.define(DATA_ThrowAnimation, false);
	}
	public int getTextureVariant() {
		return entityData.get(DATA_TextureVariant);
	}

	private void randomizeTextureVariant() {
		entityData.set(DATA_TextureVariant, getRandom().nextInt(TEXTURE_VARIANT_COUNT));
	}
	public DwarfGuardCombatGoal getCombatGoal() {
		return combatGoal;
	}
	public boolean isWatchingPlayer() {
		return watchPlayerGoal != null && watchPlayerGoal.isWatching();
	}
	@Override
	public boolean canAttack(LivingEntity target) {
		// All must hold: the colony alert allows it, the guard is not returning, any player is
		// hostile or a command threat, and the vanilla checks pass.
		return DwarfColonyAlertManager.allowsTarget(this, target)
				&& (combatGoal == null || !combatGoal.isReturning())
				&& (!(target instanceof Player) || DwarfReputationReaction.isHostilePlayer(target) || DwarfColonyAlertManager.isCommandThreat(this, target)) && super.canAttack(target);
	}
	@Override
	public void setTarget(@Nullable LivingEntity target) {
		// A returning guard or a target the colony alert disallows ends up with no target at all.
		if (combatGoal != null && combatGoal.isReturning())
			target = null;
		if (!DwarfColonyAlertManager.allowsTarget(this, target))
			target = null;
		// Captured before super.setTarget, so the voice plays only on a change from no target to a
		// target.
		boolean wasCalm = getTarget() == null;
		// Players who are neither hostile nor a command threat are turned into null here.
		super.setTarget(target instanceof Player player && !DwarfReputationReaction.isHostilePlayer(player) && !DwarfColonyAlertManager.isCommandThreat(this, player) ? null : target);
		long now = level().getGameTime();
		// Server side only, with a 100-tick cooldown; a target gained at game time 1000 blocks the
		// next shout until 1100.
		if (!level().isClientSide() && wasCalm && getTarget() != null && isAlive() && now >= nextAggressiveVoiceTime) {
			nextAggressiveVoiceTime = now + 100L;
			// Pitch varies between 0.96 and 1.04.
			playSound(DwarfsTyrannyModSounds.DWARF_AGGRESSIVE.get(), 1.0F, 0.96F + getRandom().nextFloat() * 0.08F);
		}
	}
	@Override
	protected void registerGoals() {
		super.registerGoals();
		getNavigation().getNodeEvaluator().setCanOpenDoors(true);
		// setAlertOthers makes nearby guards retaliate against whoever hurt this one.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
		// Checks hostile players on a random interval of 10 and only those in line of sight.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false, DwarfReputationReaction::isHostilePlayer) {
			@Override
			public boolean canContinueToUse() {
				// Rechecked while the goal runs, so a player who stops being hostile is dropped at
				// once.
				return DwarfGuardEntity.this.getTarget() instanceof Player player && (DwarfReputationReaction.isHostilePlayer(player) && super.canContinueToUse());
			}
		});
		// Monsters need not be visible but must be reachable.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, false, true));
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Kept in a field before registration so canAttack and setTarget can read isReturning.
		combatGoal = new DwarfGuardCombatGoal(this);
		this.goalSelector.addGoal(1, combatGoal);
		watchPlayerGoal = new DwarfReputationReaction.WatchDistrustedPlayerGoal(this);
		this.goalSelector.addGoal(2, watchPlayerGoal);
		this.goalSelector.addGoal(3, new DwarfReputationReaction.AvoidNegativeReputationPlayerGoal(this, 6, 0.85, 0.85));
		// The idle break shares priority 3 with reputation avoidance, so neither one interrupts
		// the other.
		addIdleBreakGoal(3);
		this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1));
		this.goalSelector.addGoal(5, new OpenDoorGoal(this, false));
		this.goalSelector.addGoal(6, new DwarfReputationReaction.ReputationLookGoal(this, LivingEntity.class, 3));
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
	}
	@Override
	public boolean doHurtTarget(Entity target) {
		boolean successful = super.doHurtTarget(target);
		// Only hits that land play the melee animation, with the throw flag cleared.
		if (successful && !level().isClientSide())
			playAttackAnimation(false);
		return successful;
	}
	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingData) {
		SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, livingData);
		randomizeTextureVariant();
		setLeftHanded(false);
		// A weapon already given at spawn is kept; the default sword gets drop chance 0.
		if (getMainHandItem().isEmpty()) {
			setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
			setDropChance(EquipmentSlot.MAINHAND, 0);
		}
		return result;
	}
	public CombinedInvWrapper getCombinedInventory() {
		return combined;
	}
	@Override
	protected void dropEquipment() {
		super.dropEquipment();
		for (int i = 0; i < inventory.getSlots(); i++) {
			ItemStack itemStack = inventory.getStackInSlot(i);
			// Items with the prevent-equipment-drop enchantment effect, such as curse of
			// vanishing, are skipped.
			if (!itemStack.isEmpty() && !EnchantmentHelper.has(itemStack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP))
				spawnAtLocation(itemStack);
		}
	}
	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putInt("DataTextureVariant", getTextureVariant());
		compound.put("InventoryCustom", inventory.serializeNBT(registryAccess()));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		if (compound.contains("DataTextureVariant"))
			entityData.set(DATA_TextureVariant, compound.getInt("DataTextureVariant"));
		// The instanceof check skips both a missing tag and one of the wrong type.
		if (compound.get("InventoryCustom") instanceof CompoundTag inventoryTag)
			inventory.deserializeNBT(registryAccess(), inventoryTag);
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		interruptIdleBreak();
		if (DwarfReputationReaction.tryRefuseInteraction(this, player))
			return InteractionResult.sidedSuccess(level().isClientSide());
		// Past the refusal, the default mob interaction applies.
		return super.mobInteract(player, hand);
	}
	@Override
	public void handleEntityEvent(byte id) {
		if (DwarfReputationReaction.handleEntityEvent(this, id))
			return;
		super.handleEntityEvent(id);
	}
	@Override
	public void tick() {
		super.tick();
		// The server only runs reputation logic; everything after this returns early is client
		// animation.
		if (!level().isClientSide()) {
			DwarfReputationReaction.tick(this);
			return;
		}
		idleAnimationState.animateWhen(true, tickCount);
		int currentId = entityData.get(DATA_AttackAnimation);
		// The first id seen only sets the baseline; later changes trigger the animation
		if (!attackAnimationInitialized) {
			lastAttackAnimationId = currentId;
			attackAnimationInitialized = true;
		} else if (currentId != lastAttackAnimationId) {
			lastAttackAnimationId = currentId;
			attackAnimationState.stop();
			attackAnimationState.start(tickCount);
			attackAnimationTicks = ATTACK_ANIMATION_DURATION_TICKS;
		}
		// A new id sets 10 ticks; each client tick counts down and the animation stops on the tick
		// the count reaches 0.
		if (attackAnimationTicks > 0 && --attackAnimationTicks == 0)
			attackAnimationState.stop();
		DwarfReputationReaction.tickClientGesture(this);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public SoundEvent getAmbientSound() {
		// While a target is set, the ambient sound becomes the aggressive line.
		return getTarget() != null ? DwarfsTyrannyModSounds.DWARF_AGGRESSIVE.get() : DwarfsTyrannyModSounds.DWARF_IDLE.get();
	}

	@Override
	public SoundEvent getHurtSound(DamageSource damagesource) {
		return DwarfsTyrannyModSounds.DWARF_HURT.get();
	}

	@Override
	public SoundEvent getDeathSound() {
		return DwarfsTyrannyModSounds.DWARF_DEATH.get();
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		EntityDimensions dimensions = super.getDefaultDimensions(pose).scale(0.9F);
		// Same sizing as the base: 0.9 scale for width and eye height, height fixed at 1.5.
		return new EntityDimensions(dimensions.width(), 1.5F, dimensions.eyeHeight(), dimensions.attachments(), dimensions.fixed());
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Sturdier than the blacksmith: 40 health, 6 armor, 7 damage and 0.3 knockback resistance.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.MAX_HEALTH, 40).add(Attributes.ARMOR, 6).add(Attributes.ATTACK_DAMAGE, 7)
				.add(Attributes.ATTACK_KNOCKBACK, 0.5).add(Attributes.KNOCKBACK_RESISTANCE, 0.3).add(Attributes.FOLLOW_RANGE, 16).add(Attributes.STEP_HEIGHT, 0.6);
	}
}
