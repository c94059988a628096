/*
 * Defines a large dwarf mob that fights hostile players and monsters with a normal melee hit and a
 * periodic ground smash that hits an area, and opens a quest menu for players whose reputation is
 * above -5. On the server, tick counts smashCooldown down and runs tickSmash; SmashGoal starts a
 * smash through startSmash, which broadcasts EVENT_SMASH so clients play smashAnimationState while
 * the server deals the damage at tick 14 of 20. The melee, avoid and stroll goals all stand down
 * while smashing is true. Targeting passes through DwarfReputationReaction and
 * DwarfColonyAlertManager, and the texture variant and smash cooldown are written to NBT.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.world.inventory.QuestGuiMenu;

public class DwarfKingEntity extends DwarfIdleMob {
	/**
	 * Synced so the client renderer can read it; defined with a default of 1, then set to a value
	 * from 1 to 4 at spawn.
	 */
	public static final EntityDataAccessor<Integer> DATA_TextureVariant = SynchedEntityData.defineId(DwarfKingEntity.class, EntityDataSerializers.INT);
	/**
	 * Used as a change counter. Each new value makes onSyncedDataUpdated start the refusal gesture
	 * on the client, so only the change matters, not the number.
	 */
	public static final EntityDataAccessor<Integer> DATA_RefusalAnimation = SynchedEntityData.defineId(DwarfKingEntity.class, EntityDataSerializers.INT);
	private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves"));
	/**
	 * DwarfReputationReaction.handleEntityEvent sees every event id first, so these two ids reach
	 * the animation code only when it does not claim them.
	 */
	private static final byte EVENT_ATTACK = 80;
	private static final byte EVENT_SMASH = 81;
	private static final int ATTACK_ANIMATION_TICKS = 10;
	private static final int SMASH_ANIMATION_TICKS = 20;
	/**
	 * Damage lands on tick 14 of the 20-tick smash, so the wind-up of the animation plays before
	 * the impact.
	 */
	private static final int SMASH_IMPACT_TICK = 14;
	private static final double SMASH_RADIUS = 3.5;
	/**
	 * Compared against distanceToSqr to avoid a square root: 3.5 * 3.5 = 12.25.
	 */
	private static final double SMASH_RADIUS_SQR = SMASH_RADIUS * SMASH_RADIUS;
	private static final float SMASH_DAMAGE = 12;
	private static final double SMASH_KNOCKBACK = 1.8;
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState attackAnimationState = new AnimationState();
	public final AnimationState smashAnimationState = new AnimationState();
	/**
	 * Client-only countdowns that stop the attack and smash animations once they reach zero;
	 * smashTicks is the server-side counter for the same smash.
	 */
	private int attackAnimationTicks;
	private int smashAnimationTicks;
	private boolean smashing;
	private int smashTicks;
	/**
	 * Starts at 60, so a new king cannot smash during its first 60 server ticks; a saved value
	 * replaces this in readAdditionalSaveData.
	 */
	private int smashCooldown = 60;

	public boolean isSmashing() {
		return smashing;
	}

	public DwarfKingEntity(EntityType<DwarfKingEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setPersistenceRequired();
		refreshDimensions();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_TextureVariant, 1);
		builder.define(DATA_RefusalAnimation, 0);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		// The gesture is started only on the client and only for this accessor, so a server-side
		// counter bump turns into exactly one gesture per change.
		if (DATA_RefusalAnimation.equals(accessor) && level().isClientSide())
			DwarfReputationReaction.startRefusalGesture(this);
	}

	public int getTextureVariant() {
		return entityData.get(DATA_TextureVariant);
	}

	@Override
	protected int getIdleBreakVariantCount() {
		return 1;
	}

	@Override
	public boolean canAttack(LivingEntity target) {
		// Players can be attacked only when their reputation makes them hostile; any other entity
		// falls through to the base check.
		return (!(target instanceof Player) || DwarfReputationReaction.isHostilePlayer(target)) && super.canAttack(target);
	}

	@Override
	public void setTarget(LivingEntity target) {
		// The colony manager can veto a target first; a non-hostile player is then cleared as
		// well, so a null target is what reaches the base class in both cases.
		if (!DwarfColonyAlertManager.allowsTarget(this, target))
			target = null;
		super.setTarget(target instanceof Player && !DwarfReputationReaction.isHostilePlayer(target) ? null : target);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		getNavigation().getNodeEvaluator().setCanOpenDoors(true);
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, DwarfKingEntity.class, false, true));
		this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Monster.class, false, true));
		// The overridden canContinueToUse drops a chase as soon as the player stops counting as
		// hostile, rather than holding the target until the normal range and visibility checks
		// fail.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, DwarfReputationReaction::isHostilePlayer) {
			@Override
			public boolean canContinueToUse() {
				return DwarfKingEntity.this.getTarget() instanceof Player player && DwarfReputationReaction.isHostilePlayer(player) && super.canContinueToUse();
			}
		});
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new SmashGoal());
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false) {
			@Override
			public boolean canUse() {
				return !smashing && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !smashing && super.canContinueToUse();
			}

			@Override
			protected boolean canPerformAttack(LivingEntity target) {
				// Replaces the base reach check with a fixed squared distance of 4.0 (2 blocks)
				// and also requires line of sight and canAttack.
				return this.mob.canAttack(target) && this.isTimeToAttack() && this.mob.distanceToSqr(target) < 4.0 && this.mob.getSensing().hasLineOfSight(target);
			}
		});
		// Monsters are avoided only while the king has no target and is not smashing, so fleeing
		// never cuts into a fight.
		this.goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Monster.class, 4, 1.5, 1.5) {
			@Override
			public boolean canUse() {
				return DwarfKingEntity.this.getTarget() == null && !smashing && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return DwarfKingEntity.this.getTarget() == null && !smashing && super.canContinueToUse();
			}
		});
		addIdleBreakGoal(4);
		// Shares priority 3 with the monster-avoid goal.
		this.goalSelector.addGoal(3, new DwarfReputationReaction.AvoidNegativeReputationPlayerGoal(this, 6, 0.8, 0.8));
		this.goalSelector.addGoal(5, new DwarfWorkplaceStrollGoal(this, 1) {
			@Override
			public boolean canUse() {
				return !smashing && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !smashing && super.canContinueToUse();
			}
		});
		this.goalSelector.addGoal(6, new OpenDoorGoal(this, false));
		this.goalSelector.addGoal(7, new DwarfReputationReaction.ReputationLookGoal(this, LivingEntity.class, 3));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		// Returning false during a smash keeps a melee hit from landing on top of the area damage.
		// EVENT_ATTACK is sent only from the server and only after a hit lands.
		if (smashing)
			return false;
		boolean hit = super.doHurtTarget(target);
		if (hit && !level().isClientSide())
			level().broadcastEntityEvent(this, EVENT_ATTACK);
		return hit;
	}

	/**
	 * The early return keeps a smash that is already running from restarting. The new cooldown is
	 * 100 + nextInt(81), which is 100 to 180 ticks, counted from the start of the smash.
	 */
	private void startSmash() {
		if (smashing)
			return;
		interruptIdleBreak();
		smashing = true;
		smashTicks = 0;
		smashCooldown = 100 + getRandom().nextInt(81);
		getNavigation().stop();
		level().broadcastEntityEvent(this, EVENT_SMASH);
	}

	/**
	 * Runs every server tick from tick(). smashTicks goes 1, 2, … 20: performSmash fires at 14,
	 * and at 20 smashing is cleared, which also ends SmashGoal through its canContinueToUse.
	 */
	private void tickSmash() {
		if (!smashing)
			return;
		getNavigation().stop();
		// Zeroes horizontal velocity but keeps the vertical part, so the king stays rooted in
		// place and still falls under gravity.
		setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
		LivingEntity target = getTarget();
		if (target != null && target.isAlive())
			getLookControl().setLookAt(target, 60, 60);
		smashTicks++;
		if (smashTicks == SMASH_IMPACT_TICK)
			performSmash();
		if (smashTicks >= SMASH_ANIMATION_TICKS) {
			smashing = false;
			smashTicks = 0;
		}
	}

	/**
	 * Besides range, the target must be attackable, alive, not this king and not tagged as a
	 * skeleton dwarf. Only the current target or a Monster is hit, so other mobs in range, such as
	 * animals, are spared.
	 */
	private boolean canHitWithSmash(LivingEntity target) {
		if (!canAttack(target) || target == this || !target.isAlive() || target.getType().is(SKELETON_DWARVES))
			return false;
		if (distanceToSqr(target) > SMASH_RADIUS_SQR)
			return false;
		return target == getTarget() || target instanceof Monster;
	}

	private void performSmash() {
		/**
		 * This method performs a smash attack in the game, creating particle effects and damaging nearby entities.
		 * The code creates circles of particles, spawns them around the entity, and damages entities within a certain radius.
		 */
		if (!(level() instanceof ServerLevel serverLevel))
			return;
		playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 0.65F);
		// Outer ring of 48 cloud particles on the 3.5-block radius, one every 2π/48 radians
		// (7.5°).
		for (int i = 0; i < 48; i++) {
			double angle = Math.PI * 2 * i / 48.0;
			double x = getX() + Math.cos(angle) * SMASH_RADIUS;
			double z = getZ() + Math.sin(angle) * SMASH_RADIUS;
			serverLevel.sendParticles(ParticleTypes.CLOUD, x, getY() + 0.12, z, 1, 0.0, 0.01, 0.0, 0.0);
		}
		// 2.275 is 0.65 × 3.5, which puts the crit ring inside the cloud ring.
		double innerRadius = 2.275;
		for (int i = 0; i < 32; i++) {
			double angle = Math.PI * 2 * i / 32.0;
			double x = getX() + Math.cos(angle) * innerRadius;
			double z = getZ() + Math.sin(angle) * innerRadius;
			serverLevel.sendParticles(ParticleTypes.CRIT, x, getY() + 0.2, z, 1, 0.0, 0.02, 0.0, 0.0);
		}
		serverLevel.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.15, getZ(), 18, 0.6, 0.12, 0.6, 0.08);
		// The inflated bounding box is a cuboid, so it also returns entities in its corners;
		// canHitWithSmash trims them to the 3.5-block distance from the king's position.
		for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(SMASH_RADIUS))) {
			if (!canHitWithSmash(target))
				continue;
			// Knockback is applied only when hurt reports that damage was taken. The
			// attacker-minus-target direction pushes the target away from the king.
			if (target.hurt(damageSources().mobAttack(this), SMASH_DAMAGE))
				target.knockback(SMASH_KNOCKBACK, getX() - target.getX(), getZ() - target.getZ());
		}
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		interruptIdleBreak();
		// A reputation of -5 or lower refuses the menu. The counter wraps from Integer.MAX_VALUE
		// to 0, so the synced value still changes and the client still sees the refusal.
		if (DwarfReputationReaction.getReputation(player) <= -5) {
			if (!level().isClientSide()) {
				getNavigation().stop();
				getLookControl().setLookAt(player, 60, 60);
				int animationId = entityData.get(DATA_RefusalAnimation);
				DwarfReputationReaction.playRefusalSound(this);
				entityData.set(DATA_RefusalAnimation, animationId == Integer.MAX_VALUE ? 0 : animationId + 1);
			}
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		// The menu is opened only on the server and only for a ServerPlayer; the client side just
		// reports success.
		if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
			QuestGuiMenu.open(serverPlayer, this);
			pauseIdleBreakForMenu(serverPlayer);
		}
		return InteractionResult.sidedSuccess(level().isClientSide());
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (DwarfReputationReaction.handleEntityEvent(this, id))
			return;
		if (id == EVENT_ATTACK) {
			attackAnimationState.stop();
			attackAnimationState.start(tickCount);
			attackAnimationTicks = ATTACK_ANIMATION_TICKS;
		} else if (id == EVENT_SMASH) {
			attackAnimationState.stop();
			smashAnimationState.stop();
			smashAnimationState.start(tickCount);
			attackAnimationTicks = 0;
			smashAnimationTicks = SMASH_ANIMATION_TICKS;
		} else {
			super.handleEntityEvent(id);
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide()) {
			this.idleAnimationState.animateWhen(true, this.tickCount);
			// Pre-decrement: the animation stops on the tick the countdown reaches 0; a countdown
			// already at 0 is left alone.
			if (attackAnimationTicks > 0 && --attackAnimationTicks == 0)
				attackAnimationState.stop();
			if (smashAnimationTicks > 0 && --smashAnimationTicks == 0)
				smashAnimationState.stop();
			DwarfReputationReaction.tickClientGesture(this);
		} else {
			// The cooldown also keeps counting down during a smash, so after a 20-tick smash the
			// wait before the next one is 80 to 160 ticks.
			if (smashCooldown > 0)
				smashCooldown--;
			DwarfReputationReaction.tick(this);
			tickSmash();
		}
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingData) {
		/**
		 * Called when the entity spawns; sets the texture variant of the entity to a random value.
		 */
		SpawnGroupData data = super.finalizeSpawn(world, difficulty, reason, livingData);
		// 1 + nextInt(4) gives a variant from 1 to 4.
		entityData.set(DATA_TextureVariant, 1 + getRandom().nextInt(4));
		return data;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putInt("DataTextureVariant", getTextureVariant());
		compound.putInt("SmashCooldown", smashCooldown);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// Each key is read only if present, so a save without it keeps the defaults (variant 1,
		// cooldown 60).
		if (compound.contains("DataTextureVariant"))
			entityData.set(DATA_TextureVariant, compound.getInt("DataTextureVariant"));
		if (compound.contains("SmashCooldown"))
			smashCooldown = compound.getInt("SmashCooldown");
	}

	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		// Never despawns because of distance, in line with setPersistenceRequired in the
		// constructor.
		return false;
	}

	public SoundEvent getAmbientSound() {
		return DwarfsTyrannyModSounds.DWARF_IDLE.get();
	}

	public SoundEvent getHurtSound(DamageSource ds) {
		return DwarfsTyrannyModSounds.DWARF_HURT.get();
	}

	public SoundEvent getDeathSound() {
		return DwarfsTyrannyModSounds.DWARF_DEATH.get();
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Width and eye height come from the base size scaled by 0.9, but the height is fixed at
		// 1.5 whatever the scale.
		EntityDimensions dimensions = super.getDefaultDimensions(pose).scale(0.9f);
		return new EntityDimensions(dimensions.width(), 1.5f, dimensions.eyeHeight(), dimensions.attachments(), dimensions.fixed());
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// ATTACK_DAMAGE reuses SMASH_DAMAGE, so the base melee hit and the smash both deal 12.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.MAX_HEALTH, 80).add(Attributes.ARMOR, 10).add(Attributes.ATTACK_DAMAGE, SMASH_DAMAGE).add(Attributes.ATTACK_KNOCKBACK, 0.8).add(Attributes.KNOCKBACK_RESISTANCE, 0.45).add(Attributes.FOLLOW_RANGE, 20).add(Attributes.STEP_HEIGHT, 0.6);
	}

	/**
	 * The MOVE and LOOK flags keep other goals that use them from running during a smash. The goal
	 * lasts exactly as long as smashing is true and is ticked every game tick, so it keeps the
	 * king facing the target and holds navigation stopped.
	 */
	private class SmashGoal extends Goal {
		private SmashGoal() {
			setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = getTarget();
			// Needs the cooldown at zero, no smash already running, and a living target within the
			// smash radius and in line of sight.
			return smashCooldown <= 0 && !smashing && target != null && target.isAlive() && distanceToSqr(target) <= SMASH_RADIUS_SQR && getSensing().hasLineOfSight(target);
		}

		@Override
		public boolean canContinueToUse() {
			return smashing;
		}

		@Override
		public void start() {
			startSmash();
		}

		@Override
		public void tick() {
			LivingEntity target = getTarget();
			if (target != null && target.isAlive())
				getLookControl().setLookAt(target, 60, 60);
			getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}
	}
}
