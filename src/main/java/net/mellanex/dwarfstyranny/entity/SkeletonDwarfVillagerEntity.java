/*
 * A hostile skeleton dwarf that is never removed by distance, takes no drowning damage and is
 * scaled to 90% size. For its first 20 ticks it counts as spawning: the melee and stroll goals are
 * blocked, and the client shows the spawn animation, after which the idle animation loops. Each
 * successful server-side hit broadcasts event 80, which clients turn into a 10-tick attack
 * animation counted down in tick. Targets are attackers first, then players, then dwarves that are
 * not skeleton dwarves.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class SkeletonDwarfVillagerEntity extends Monster {
	private static final TagKey<EntityType<?>> DWARVES = TagKey.create(Registries.ENTITY_TYPE,
			ResourceLocation.parse("dwarfs_tyranny:dwarves"));
	private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(Registries.ENTITY_TYPE,
			ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves"));
	/**
	 * A custom entity event id, handled in handleEntityEvent before the call falls through to
	 * super.
	 */
	private static final byte ATTACK_ANIMATION_EVENT = 80;
	private static final int ATTACK_ANIMATION_TICKS = 10;
	private static final int SPAWN_ANIMATION_TICKS = 20;
	public final AnimationState idleAnimationState = new AnimationState();
	public final AnimationState spawnAnimationState = new AnimationState();
	public final AnimationState attackAnimationState = new AnimationState();
	private int attackAnimationTicks;

	public SkeletonDwarfVillagerEntity(EntityType<SkeletonDwarfVillagerEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		// Together with removeWhenFarAway returning false, this keeps the mob from despawning.
		setPersistenceRequired();
		refreshDimensions();
		// Started at tick 0 on client construction, so the spawn animation runs from the entity's
		// first tick.
		if (world.isClientSide())
			spawnAnimationState.start(0);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// Revenge targeting comes first; players outrank other dwarves.
		this.targetSelector.addGoal(1, new SkeletonDwarfHurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, false));
		// Skeleton dwarves are excluded, so they never pick each other from this goal.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true,
				target -> target.getType().is(DWARVES) && !target.getType().is(SKELETON_DWARVES)));
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, false) {
			@Override
			public boolean canUse() {
				// Both this and the stroll goal refuse to start or continue while isSpawning() is
				// true, so the mob stays put during its rise.
				return !isSpawning() && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !isSpawning() && super.canContinueToUse();
			}

			@Override
			protected boolean canPerformAttack(LivingEntity target) {
				// The reach test is squared distance below width² plus the target's width. For
				// example, with both widths at 0.6, the limit is 0.36+0.6 = 0.96, so a hit lands
				// within about 0.98 blocks.
				return this.isTimeToAttack() && this.mob.distanceToSqr(target) < this.mob.getBbWidth() * this.mob.getBbWidth() + target.getBbWidth()
						&& this.mob.getSensing().hasLineOfSight(target);
			}
		});
		this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0) {
			@Override
			public boolean canUse() {
				return !isSpawning() && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !isSpawning() && super.canContinueToUse();
			}
		});
		this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
	}

	/**
	 * True from tickCount 0 through 20 inclusive.
	 */
	public boolean isSpawning() {
		return tickCount <= SPAWN_ANIMATION_TICKS;
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		boolean hit = super.doHurtTarget(target);
		// Only the server broadcasts. Clients start the animation when the event reaches
		// handleEntityEvent.
		if (hit && !level().isClientSide())
			level().broadcastEntityEvent(this, ATTACK_ANIMATION_EVENT);
		return hit;
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == ATTACK_ANIMATION_EVENT) {
			// Stopping before starting restarts the animation even when a new hit arrives
			// mid-swing.
			attackAnimationState.stop();
			attackAnimationState.start(tickCount);
			attackAnimationTicks = ATTACK_ANIMATION_TICKS;
			return;
		}
		super.handleEntityEvent(id);
	}

	@Override
	public void tick() {
		super.tick();
		if (!level().isClientSide())
			return;

		if (isSpawning()) {
			idleAnimationState.stop();
		} else {
			spawnAnimationState.stop();
			// idleAnimationState runs only after the spawn window ends.
			idleAnimationState.animateWhen(true, tickCount);
		}
		// The pre-decrement stops the animation on the tick the counter reaches zero, ten client
		// ticks after the hit.
		if (attackAnimationTicks > 0 && --attackAnimationTicks == 0)
			attackAnimationState.stop();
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
		this.playSound(SoundEvents.SKELETON_STEP, 0.15f, 1.0f);
	}

	@Override
	public SoundEvent getHurtSound(DamageSource ds) {
		return SoundEvents.SKELETON_HURT;
	}

	@Override
	public SoundEvent getDeathSound() {
		return SoundEvents.SKELETON_DEATH;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Drowning damage is refused here, and canDrownInFluidType below also blocks the drowning
		// check.
		return !source.is(DamageTypes.DROWN) && super.hurt(source, amount);
	}

	@Override
	public boolean canDrownInFluidType(FluidType type) {
		return false;
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// The 0.9 scale applies to every pose; refreshDimensions in the constructor applies it at
		// creation.
		return super.getDefaultDimensions(pose).scale(0.9f);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// 16 health, 4 attack damage, 0.2 speed and a 16-block follow range.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.2).add(Attributes.MAX_HEALTH, 16).add(Attributes.ARMOR, 0)
				.add(Attributes.ATTACK_DAMAGE, 4).add(Attributes.ATTACK_KNOCKBACK, 0.25).add(Attributes.KNOCKBACK_RESISTANCE, 0.0)
				.add(Attributes.FOLLOW_RANGE, 16).add(Attributes.STEP_HEIGHT, 0.6);
	}
}
