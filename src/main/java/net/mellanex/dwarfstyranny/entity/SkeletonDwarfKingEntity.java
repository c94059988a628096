/*
 * Runs a large skeleton dwarf monster that fights in melee, smashes the area around it on a
 * cooldown, and, once its health falls to half, summons two guards and stays empowered for good.
 * Server logic runs in tick. A 20-tick spawn phase blocks everything; after it, the smash cooldown
 * counts down, tryStartSummon is checked and any running special action moves forward. SmashGoal
 * starts smashes, while hurt and tick both can start the summon. Each special action is a 20-tick
 * sequence whose effect lands on tick 14, and melee and the other goals stand down while one runs.
 * The server sends entity events that handleEntityEvent turns into client animation timers, and a
 * synced flag drives the empowered particles and is saved to NBT.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

public class SkeletonDwarfKingEntity extends Monster {
	/**
	 * Synced so clients can draw the empowered particles; summonGuards sets it to true, and it is
	 * otherwise written only when a save is loaded.
	 */
	private static final EntityDataAccessor<Boolean> DATA_EMPOWERED = SynchedEntityData.defineId(SkeletonDwarfKingEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Ids sent with broadcastEntityEvent and matched in handleEntityEvent; any other id falls
	 * through to the vanilla handler.
	 */
	private static final byte EVENT_ATTACK = 80;
	private static final byte EVENT_SMASH = 81;
	private static final byte EVENT_SUMMON = 82;
	/**
	 * Values for specialAction; any value other than SPECIAL_NONE means a special attack is in
	 * progress.
	 */
	private static final int SPECIAL_NONE = 0;
	private static final int SPECIAL_SMASH = 1;
	private static final int SPECIAL_SUMMON = 2;
	/**
	 * isSpawning compares tickCount against this, so the spawn phase covers ticks 0 through 20
	 * inclusive.
	 */
	private static final int SPAWN_TICKS = 20;
	private static final int ATTACK_ANIMATION_TICKS = 10;
	private static final int SPECIAL_ANIMATION_TICKS = 20;
	/**
	 * Tick within the 20-tick special sequence at which the smash damage or the summon happens.
	 */
	private static final int SPECIAL_IMPACT_TICK = 14;
	private static final double SMASH_RADIUS = 3.5D;
	/**
	 * Squared radius, 3.5 * 3.5 = 12.25, compared with distanceToSqr so no square root is needed.
	 */
	private static final double SMASH_RADIUS_SQR = SMASH_RADIUS * SMASH_RADIUS;
	private static final float SMASH_DAMAGE = 12.0F;
	private static final double SMASH_KNOCKBACK = 1.8D;
	/**
	 * Looked up in the registry at summon time; the result is used only if it creates a
	 * SkeletonDwarfGuardEntity.
	 */
	private static final ResourceLocation GUARD_TYPE = ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarf_guard");
	/**
	 * Entities in DWARVES are targeted unless they are also in SKELETON_DWARVES, which are also
	 * spared by the smash.
	 */
	private static final TagKey<EntityType<?>> DWARVES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:dwarves"));
	private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves"));
	/**
	 * Started and stopped only on the client, in the constructor, handleEntityEvent and tick.
	 */
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState spawnAnimationState = new AnimationState();
	public final AnimationState attackAnimationState = new AnimationState();
	public final AnimationState smashAnimationState = new AnimationState();
	public final AnimationState summonAnimationState = new AnimationState();
	/**
	 * Client countdowns that stop the matching animation when they reach zero.
	 */
	private int attackAnimationTicks;
	private int smashAnimationTicks;
	private int summonAnimationTicks;
	/**
	 * Server state of the current special action and how many ticks it has run; tickSpecialAttack
	 * resets both together.
	 */
	private int specialAction = SPECIAL_NONE;
	private int specialTicks;
	/**
	 * Counts down only after the spawn phase, so starting at 60 keeps the first smash from
	 * happening until about 80 ticks after creation.
	 */
	private int smashCooldown = 60;

	public SkeletonDwarfKingEntity(EntityType<SkeletonDwarfKingEntity> type, Level world) {
		super(type, world);
		// Persistence is requested here, but isPersistenceRequired below narrows when it applies.
		this.xpReward = 0;
		this.setPersistenceRequired();
		this.refreshDimensions();
		// Starting at tick 0 lines the client spawn animation up with the isSpawning window.
		if (world.isClientSide) {
			spawnAnimationState.start(0);
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_EMPOWERED, false);
	}

	public boolean isEmpowered() {
		return this.entityData.get(DATA_EMPOWERED);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// Target order: retaliation first, then players, then living dwarves that are not skeleton
		// dwarves.
		this.targetSelector.addGoal(1, new SkeletonDwarfHurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, false));
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true, target -> target.getType().is(DWARVES) && !target.getType().is(SKELETON_DWARVES)));
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new SmashGoal());
		// Each wrapped goal can neither start nor continue during the spawn phase or a special
		// action, so the entity holds still while tickSpecialAttack runs.
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false) {
			@Override
			public boolean canUse() {
				return !SkeletonDwarfKingEntity.this.isSpawning() && !SkeletonDwarfKingEntity.this.isSpecialAttacking() && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !SkeletonDwarfKingEntity.this.isSpawning() && !SkeletonDwarfKingEntity.this.isSpecialAttacking() && super.canContinueToUse();
			}

			@Override
			protected boolean canPerformAttack(LivingEntity target) {
				// Hits only when the target is visible and its squared distance is under 4, that
				// is, within 2 blocks.
				return this.isTimeToAttack() && this.mob.distanceToSqr(target) < 4.0D && this.mob.getSensing().hasLineOfSight(target);
			}
		});
		this.goalSelector.addGoal(3, new DwarfWorkplaceStrollGoal(this, 1.0D) {
			@Override
			public boolean canUse() {
				return !SkeletonDwarfKingEntity.this.isSpawning() && !SkeletonDwarfKingEntity.this.isSpecialAttacking() && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !SkeletonDwarfKingEntity.this.isSpawning() && !SkeletonDwarfKingEntity.this.isSpecialAttacking() && super.canContinueToUse();
			}
		});
		this.goalSelector.addGoal(4, new RandomLookAroundGoal(this) {
			@Override
			public boolean canUse() {
				return !SkeletonDwarfKingEntity.this.isSpawning() && !SkeletonDwarfKingEntity.this.isSpecialAttacking() && super.canUse();
			}
		});
	}

	public boolean isSpawning() {
		// True for tickCount 0 through 20 inclusive.
		return this.tickCount <= SPAWN_TICKS;
	}

	private boolean isSpecialAttacking() {
		return this.specialAction != SPECIAL_NONE;
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		// Melee is blocked while spawning or during a special action, so a hit cannot overlap the
		// smash or summon.
		if (this.isSpawning() || this.isSpecialAttacking()) {
			return false;
		}
		boolean hit = super.doHurtTarget(target);
		// The attack event plays the swing animation on clients; only hits that land send it.
		if (hit && !this.level().isClientSide()) {
			this.level().broadcastEntityEvent(this, EVENT_ATTACK);
			// Empowered hits draw 9 particles from chest height to the target. Progress i/8 for i
			// from 0 to 8 interpolates the endpoints, and points 0, 3 and 6 are sculk souls.
			if (this.isEmpowered() && this.level() instanceof ServerLevel serverLevel) {
				double startX = this.getX();
				double startY = this.getY() + this.getBbHeight() * 0.65D;
				double startZ = this.getZ();
				double endX = target.getX();
				double endY = target.getY() + target.getBbHeight() * 0.55D;
				double endZ = target.getZ();
				for (int i = 0; i <= 8; i++) {
					double progress = i / 8.0D;
					serverLevel.sendParticles(i % 3 == 0 ? net.minecraft.core.particles.ParticleTypes.SCULK_SOUL : net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, startX + (endX - startX) * progress, startY + (endY - startY) * progress, startZ + (endZ - startZ) * progress, 1, 0.03D, 0.03D, 0.03D, 0.01D);
				}
			}
		}
		return hit;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Drowning damage is ignored outright, in line with canDrownInFluidType.
		if (source.is(DamageTypes.DROWN)) {
			return false;
		}
		boolean result = super.hurt(source, amount);
		// Every hit that lands while alive may start the summon, so it fires on the hit that
		// crosses half health.
		if (result && !this.level().isClientSide() && this.isAlive()) {
			this.tryStartSummon();
		}
		return result;
	}

	// Summons the guards once, as soon as health is at or below half.
	private void tryStartSummon() {
		// With 64 max health the summon starts once health is 32 or lower. Empowered is set only
		// at tick 14, so repeat calls in between are stopped by isSpecialAttacking.
		if (this.isSpawning() || this.isEmpowered() || this.isSpecialAttacking() || this.getHealth() > this.getMaxHealth() * 0.5F) {
			return;
		}
		this.startSummon();
	}

	private void startSmash() {
		if (this.isSpawning() || this.isSpecialAttacking()) {
			return;
		}
		// The cooldown is rolled as the smash starts: nextInt(81) gives 0 to 80, so 100 to 180
		// ticks.
		this.specialAction = SPECIAL_SMASH;
		this.specialTicks = 0;
		this.smashCooldown = 100 + this.getRandom().nextInt(81);
		// The entity event makes clients play the smash animation for 20 ticks.
		this.getNavigation().stop();
		this.level().broadcastEntityEvent(this, EVENT_SMASH);
	}

	/**
	 * Unlike the smash, the summon has no cooldown; tryStartSummon's empowered check limits it
	 * instead.
	 */
	private void startSummon() {
		if (this.isSpawning() || this.isSpecialAttacking()) {
			return;
		}
		this.specialAction = SPECIAL_SUMMON;
		this.specialTicks = 0;
		this.getNavigation().stop();
		this.level().broadcastEntityEvent(this, EVENT_SUMMON);
		this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.2F, 0.75F);
	}

	private void performSmash() {
		// Reached from tickSpecialAttack at tick 14 of a smash.
		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}
		this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 0.65F);
		// Outer ring of 48 points at SMASH_RADIUS, 2π/48 radians (7.5 degrees) apart; flames when
		// empowered, clouds otherwise.
		for (int i = 0; i < 48; i++) {
			double angle = Math.PI * 2.0D * i / 48.0D;
			double x = this.getX() + Math.cos(angle) * SMASH_RADIUS;
			double z = this.getZ() + Math.sin(angle) * SMASH_RADIUS;
			serverLevel.sendParticles(this.isEmpowered() ? net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME : net.minecraft.core.particles.ParticleTypes.CLOUD, x, this.getY() + 0.12D, z, 1, 0.0D, 0.01D, 0.0D, 0.0D);
		}
		// Inner ring of 32 points at 0.65 of the radius, about 2.28 blocks.
		double innerRadius = SMASH_RADIUS * 0.65D;
		for (int i = 0; i < 32; i++) {
			double angle = Math.PI * 2.0D * i / 32.0D;
			double x = this.getX() + Math.cos(angle) * innerRadius;
			double z = this.getZ() + Math.sin(angle) * innerRadius;
			serverLevel.sendParticles(this.isEmpowered() ? net.minecraft.core.particles.ParticleTypes.SCULK_SOUL : net.minecraft.core.particles.ParticleTypes.CRIT, x, this.getY() + 0.2D, z, 1, 0.0D, 0.02D, 0.0D, 0.0D);
		}
		serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, this.getX(), this.getY() + 0.15D, this.getZ(), 18, 0.6D, 0.12D, 0.6D, 0.08D);
		if (this.isEmpowered()) {
			serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL, this.getX(), this.getY() + 0.35D, this.getZ(), 28, 0.75D, 0.30D, 0.75D, 0.06D);
			for (int i = 0; i < 12; i++) {
				double angle = Math.PI * 2.0D * i / 12.0D;
				double x = this.getX() + Math.cos(angle) * SMASH_RADIUS * 0.82D;
				double z = this.getZ() + Math.sin(angle) * SMASH_RADIUS * 0.82D;
				serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, x, this.getY() + 0.15D, z, 4, 0.08D, 0.35D, 0.08D, 0.045D);
			}
		}
		// The box grows the bounding box by 3.5 on each side; the distance check below trims it to
		// a circle around the centre.
		for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(SMASH_RADIUS))) {
			// Skips this entity, dead entities and anything in the skeleton-dwarf tag; allies are
			// skipped below.
			if (target == this || !target.isAlive() || target.getType().is(SKELETON_DWARVES)) {
				continue;
			}
			if (this.distanceToSqr(target) > SMASH_RADIUS_SQR) {
				continue;
			}
			if (this.isAlliedTo(target)) {
				continue;
			}
			// Knockback follows only damage that lands. The direction points from the target
			// toward this entity, which vanilla knockback turns into a push away.
			if (target.hurt(this.damageSources().mobAttack(this), SMASH_DAMAGE)) {
				target.knockback(SMASH_KNOCKBACK, this.getX() - target.getX(), this.getZ() - target.getZ());
			}
		}
	}

	private void summonGuards() {
		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}
		EntityType<?> guardType = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(GUARD_TYPE);
		if (guardType == null) {
			return;
		}
		LivingEntity target = this.getTarget();
		// Yaw in degrees turned into radians; the two guards go at yaw plus and minus 90 degrees,
		// 1.8 blocks from the centre.
		double baseAngle = Math.toRadians(this.getYRot());
		for (int i = 0; i < 2; i++) {
			Entity created = guardType.create(serverLevel);
			if (!(created instanceof SkeletonDwarfGuardEntity guard)) {
				continue;
			}
			double angle = baseAngle + (i == 0 ? Math.PI / 2.0D : -Math.PI / 2.0D);
			double x = this.getX() + Math.cos(angle) * 1.8D;
			double z = this.getZ() + Math.sin(angle) * 1.8D;
			guard.moveTo(x, this.getY(), z, this.getYRot(), 0.0F);
			// Each guard is linked to this entity, starts at half health and takes on its current
			// target if that target is alive.
			guard.setOwner(this);
			guard.setHealth(guard.getMaxHealth() * 0.5F);
			if (target != null && target.isAlive()) {
				guard.setTarget(target);
			}
			serverLevel.addFreshEntity(guard);
			serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, x, this.getY() + 0.7D, z, 25, 0.35D, 0.6D, 0.35D, 0.03D);
			serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL, x, this.getY() + 0.6D, z, 15, 0.35D, 0.5D, 0.35D, 0.04D);
			// A particle tether runs from this entity's chest to each guard's spawn point.
			this.sendSoulTether(serverLevel, x, this.getY() + 0.7D, z);
		}
		// Set after the loop even when a created entity was skipped, so the summon happens at most
		// once per entity and is saved as HasSummonedGuards.
		this.entityData.set(DATA_EMPOWERED, true);
		this.performEmpowermentBurst(serverLevel);
		this.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.3F, 0.7F);
	}

	private void sendSoulTether(ServerLevel serverLevel, double endX, double endY, double endZ) {
		double startX = this.getX();
		double startY = this.getY() + this.getBbHeight() * 0.7D;
		double startZ = this.getZ();
		// 15 points with progress i/14 for i from 0 to 14; points 0, 4, 8 and 12 are sculk souls.
		for (int i = 0; i <= 14; i++) {
			double progress = i / 14.0D;
			serverLevel.sendParticles(i % 4 == 0 ? net.minecraft.core.particles.ParticleTypes.SCULK_SOUL : net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, startX + (endX - startX) * progress, startY + (endY - startY) * progress, startZ + (endZ - startZ) * progress, 1, 0.015D, 0.015D, 0.015D, 0.0D);
		}
	}

	private void performEmpowermentBurst(ServerLevel serverLevel) {
		// Sound looked up by its vanilla id at call time.
		SoundEvent transformationSound = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("block.respawn_anchor.deplete"));
		this.playSound(transformationSound, 1.5F, 0.65F);
		// Three ground rings with radii 0.9, 1.55 and 2.2 and 28, 40 and 52 points, each 0.08
		// higher than the last; the middle ring uses sculk souls.
		for (int ring = 0; ring < 3; ring++) {
			double radius = 0.9D + ring * 0.65D;
			int points = 28 + ring * 12;
			for (int i = 0; i < points; i++) {
				double angle = Math.PI * 2.0D * i / points;
				double x = this.getX() + Math.cos(angle) * radius;
				double z = this.getZ() + Math.sin(angle) * radius;
				serverLevel.sendParticles(ring == 1 ? net.minecraft.core.particles.ParticleTypes.SCULK_SOUL : net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, x, this.getY() + 0.12D + ring * 0.08D, z, 1, 0.0D, 0.025D, 0.0D, 0.0D);
			}
		}
		// Spiral of 72 points with progress i/71 from 0 to 1: four full turns (8π), radius
		// shrinking from 0.75 to 0.30, rising to 1.25 times the entity's height.
		for (int i = 0; i < 72; i++) {
			double progress = i / 71.0D;
			double angle = progress * Math.PI * 8.0D;
			double radius = 0.75D - progress * 0.45D;
			double x = this.getX() + Math.cos(angle) * radius;
			double y = this.getY() + 0.15D + progress * this.getBbHeight() * 1.25D;
			double z = this.getZ() + Math.sin(angle) * radius;
			serverLevel.sendParticles(i % 5 == 0 ? net.minecraft.core.particles.ParticleTypes.SCULK_SOUL : net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.005D);
		}
		serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL, this.getX(), this.getY() + this.getBbHeight() * 0.65D, this.getZ(), 36, 0.60D, 0.75D, 0.60D, 0.055D);
	}

	private void tickEmpoweredEffects() {
		// Client-only effects, added with addParticle instead of server particle packets.
		if (!this.level().isClientSide() || !this.isEmpowered()) {
			return;
		}
		// Every third tick, if horizontal speed is over 0.05 blocks per tick (0.0025 squared), a
		// soul appears behind the entity, opposite its motion.
		if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0025D && this.tickCount % 3 == 0) {
			this.level().addParticle(net.minecraft.core.particles.ParticleTypes.SOUL, this.getX() - this.getDeltaMovement().x * 1.8D, this.getY() + 0.12D, this.getZ() - this.getDeltaMovement().z * 1.8D, 0.0D, 0.025D, 0.0D);
		}
		// Every 40 ticks an 18-point ring at radius 0.9 drifts outward; every third point is a
		// sculk soul.
		if (this.tickCount % 40 == 0) {
			for (int i = 0; i < 18; i++) {
				double angle = Math.PI * 2.0D * i / 18.0D;
				this.level().addParticle(i % 3 == 0 ? net.minecraft.core.particles.ParticleTypes.SCULK_SOUL : net.minecraft.core.particles.ParticleTypes.SOUL, this.getX() + Math.cos(angle) * 0.9D, this.getY() + 0.08D, this.getZ() + Math.sin(angle) * 0.9D, Math.cos(angle) * 0.015D, 0.015D, Math.sin(angle) * 0.015D);
			}
		}
	}

	private void tickEmpoweredSound() {
		// Called only from the server branch of tick: every 100 ticks while empowered and holding
		// a target.
		if (!this.isEmpowered() || this.tickCount % 100 != 0 || this.getTarget() == null) {
			return;
		}
		SoundEvent heartbeat = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.warden.heartbeat"));
		this.playSound(heartbeat, 0.55F, 0.72F);
	}

	private void tickSpecialAttack() {
		// Shared by smash and summon; stopping navigation here also keeps the entity still during
		// the summon, which has no goal of its own.
		if (!this.isSpecialAttacking()) {
			return;
		}
		this.getNavigation().stop();
		LivingEntity target = this.getTarget();
		if (target != null && target.isAlive()) {
			this.getLookControl().setLookAt(target, 60.0F, 60.0F);
		}
		// Incrementing first means the effect fires on the 14th call and the action ends on the
		// 20th, matching SPECIAL_ANIMATION_TICKS.
		this.specialTicks++;
		if (this.specialTicks == SPECIAL_IMPACT_TICK) {
			if (this.specialAction == SPECIAL_SMASH) {
				this.performSmash();
			} else if (this.specialAction == SPECIAL_SUMMON) {
				this.summonGuards();
			}
		}
		// Clearing the action ends SmashGoal through canContinueToUse and lets melee and the other
		// goals run again.
		if (this.specialTicks >= SPECIAL_ANIMATION_TICKS) {
			this.specialAction = SPECIAL_NONE;
			this.specialTicks = 0;
		}
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Restarts the matching animation and arms its countdown; smash and summon also cancel the
		// other animations so only one plays.
		if (id == EVENT_ATTACK) {
			this.attackAnimationState.stop();
			this.attackAnimationState.start(this.tickCount);
			this.attackAnimationTicks = ATTACK_ANIMATION_TICKS;
		} else if (id == EVENT_SMASH) {
			this.attackAnimationState.stop();
			this.summonAnimationState.stop();
			this.smashAnimationState.stop();
			this.smashAnimationState.start(this.tickCount);
			this.attackAnimationTicks = 0;
			this.summonAnimationTicks = 0;
			this.smashAnimationTicks = SPECIAL_ANIMATION_TICKS;
		} else if (id == EVENT_SUMMON) {
			this.attackAnimationState.stop();
			this.smashAnimationState.stop();
			this.summonAnimationState.stop();
			this.summonAnimationState.start(this.tickCount);
			this.attackAnimationTicks = 0;
			this.smashAnimationTicks = 0;
			this.summonAnimationTicks = SPECIAL_ANIMATION_TICKS;
		} else {
			super.handleEntityEvent(id);
		}
	}

	@Override
	public void tick() {
		super.tick();
		// Client branch: while spawning, every other animation is stopped; after that, the spawn
		// animation stops and idle loops.
		if (this.level().isClientSide()) {
			if (this.isSpawning()) {
				this.idleAnimationState.stop();
				this.attackAnimationState.stop();
				this.smashAnimationState.stop();
				this.summonAnimationState.stop();
			} else {
				this.spawnAnimationState.stop();
				this.idleAnimationState.animateWhen(true, this.tickCount);
			}
			// Each countdown drops only while positive and stops its animation on the tick it
			// reaches zero.
			if (this.attackAnimationTicks > 0 && --this.attackAnimationTicks == 0) {
				this.attackAnimationState.stop();
			}
			if (this.smashAnimationTicks > 0 && --this.smashAnimationTicks == 0) {
				this.smashAnimationState.stop();
			}
			if (this.summonAnimationTicks > 0 && --this.summonAnimationTicks == 0) {
				this.summonAnimationState.stop();
			}
			this.tickEmpoweredEffects();
			return;
		}
		// Server branch: during the spawn phase the cooldown is frozen and no summon or special
		// action runs.
		if (this.isSpawning()) {
			this.getNavigation().stop();
			return;
		}
		if (this.smashCooldown > 0) {
			this.smashCooldown--;
		}
		this.tickEmpoweredSound();
		// A summon started here moves forward in tickSpecialAttack on the same tick, so
		// specialTicks is already 1 when the tick ends.
		this.tryStartSummon();
		this.tickSpecialAttack();
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// On load this flag restores empowerment without summoning again.
		tag.putBoolean("HasSummonedGuards", this.isEmpowered());
		tag.putInt("SmashCooldown", this.smashCooldown);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.entityData.set(DATA_EMPOWERED, tag.getBoolean("HasSummonedGuards"));
		// If the key is missing, the default of 60 stays.
		if (tag.contains("SmashCooldown")) {
			this.smashCooldown = tag.getInt("SmashCooldown");
		}
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public SoundEvent getAmbientSound() {
		return SoundEvents.SKELETON_AMBIENT;
	}

	@Override
	public void playStepSound(BlockPos pos, BlockState blockState) {
		this.playSound(SoundEvents.SKELETON_STEP, 0.15F, 1.0F);
	}

	@Override
	public SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SKELETON_HURT;
	}

	@Override
	public SoundEvent getDeathSound() {
		return SoundEvents.SKELETON_DEATH;
	}

	@Override
	public boolean canDrownInFluidType(FluidType type) {
		return false;
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// 10% smaller than the registered size in every dimension.
		return super.getDefaultDimensions(pose).scale(0.90F);
	}

	/**
	 * Natural spawns also need the patrol spawner to allow them; other spawn types need only the
	 * usual monster rules. REPLACE overrides an earlier placement.
	 */
	public static void init(RegisterSpawnPlacementsEvent event) {
		event.register(DwarfsTyrannyModEntities.SKELETON_DWARF_KING.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, spawnType, pos, random) -> (spawnType != MobSpawnType.NATURAL || SkeletonDwarfPatrolSpawner.canSpawnPatrol(level.getLevel())) && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random), RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	@Override
	public boolean isPersistenceRequired() {
		// Unnamed natural spawns are not persistent, despite the constructor's call; other
		// entities also need the vanilla persistence check to pass.
		return (this.getSpawnType() != MobSpawnType.NATURAL || this.hasCustomName()) && super.isPersistenceRequired();
	}

	public static AttributeSupplier.Builder createAttributes() {
		// 64 max health puts the summon threshold at 32; the goals scale the 0.20 speed, for
		// example by 1.2 when in melee.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.20D).add(Attributes.MAX_HEALTH, 64.0D).add(Attributes.ARMOR, 8.0D).add(Attributes.ATTACK_DAMAGE, 9.6D).add(Attributes.ATTACK_KNOCKBACK, 0.8D).add(Attributes.KNOCKBACK_RESISTANCE, 0.45D).add(Attributes.FOLLOW_RANGE, 20.0D).add(Attributes.STEP_HEIGHT, 0.6D);
	}

	/**
	 * Starts a smash when it is off cooldown and a live, visible target is within 3.5 blocks; it
	 * claims MOVE and LOOK so the movement goals give way while it runs.
	 */
	private class SmashGoal extends Goal {
		private SmashGoal() {
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = SkeletonDwarfKingEntity.this.getTarget();
			return !SkeletonDwarfKingEntity.this.isSpawning()
					&& SkeletonDwarfKingEntity.this.smashCooldown <= 0
					&& !SkeletonDwarfKingEntity.this.isSpecialAttacking()
					&& target != null
					&& target.isAlive()
					&& SkeletonDwarfKingEntity.this.distanceToSqr(target) <= SMASH_RADIUS_SQR
					&& SkeletonDwarfKingEntity.this.getSensing().hasLineOfSight(target);
		}

		@Override
		public boolean canContinueToUse() {
			// Stays active until tickSpecialAttack clears the action after 20 ticks.
			return SkeletonDwarfKingEntity.this.specialAction == SPECIAL_SMASH;
		}

		@Override
		public void start() {
			SkeletonDwarfKingEntity.this.startSmash();
		}

		@Override
		public void tick() {
			LivingEntity target = SkeletonDwarfKingEntity.this.getTarget();
			if (target != null && target.isAlive()) {
				SkeletonDwarfKingEntity.this.getLookControl().setLookAt(target, 60.0F, 60.0F);
			}
			// Stopping navigation again every tick keeps the entity in place during the windup.
			SkeletonDwarfKingEntity.this.getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}
	}
}
