/*
 * A skeleton dwarf mob never holds a target; instead it flees from nearby survival-mode players,
 * sprinting while it does, and otherwise strolls around its workplace. The spawn phase is derived
 * from tickCount rather than a separate counter. During that phase the flee and stroll goals are
 * blocked and the client keeps only the spawn animation running. It ignores drowning damage, never
 * despawns by distance or in peaceful, and uses a 90%-sized hitbox.
 */
package net.mellanex.dwarfstyranny.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;

public class SkeletonDwarfJewelerEntity extends Monster {
    private static final int SPAWN_ANIMATION_TICKS = 20;

    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState spawnAnimationState = new AnimationState();

    public SkeletonDwarfJewelerEntity(EntityType<SkeletonDwarfJewelerEntity> type, Level world) {
        super(type, world);
        xpReward = 0;
        setPersistenceRequired();
        refreshDimensions();
        if (world.isClientSide()) {
            spawnAnimationState.start(0);
        }
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();

        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Flees within 16 blocks at speed multiplier 1.5 for both walking and sprinting; the
        // predicate admits only server players whose game mode is survival.
        this.goalSelector.addGoal(1, new AvoidEntityGoal<Player>(this, Player.class, 16, 1.5, 1.5,
            (target) -> target instanceof ServerPlayer serverPlayer
                && serverPlayer.gameMode.getGameModeForPlayer() == GameType.SURVIVAL
        ) {
            @Override
            public boolean canUse() {
                return !isSpawning() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                // Re-checks the player's survival mode and life on each tick, so a mode change or
                // death ends the flight at once.
                return !isSpawning()
                    && toAvoid instanceof ServerPlayer serverPlayer
                    && serverPlayer.isAlive()
                    && serverPlayer.gameMode.getGameModeForPlayer() == GameType.SURVIVAL
                    && super.canContinueToUse();
            }

            @Override
            public void start() {
                super.start();
                // Sprinting is turned on for the duration of the flight and cleared in stop().
                SkeletonDwarfJewelerEntity.this.setSprinting(true);
            }

            @Override
            public void stop() {
                super.stop();
                // Clears the flee path so the mob halts once the threat ends instead of finishing
                // the route.
                pathNav.stop();
                SkeletonDwarfJewelerEntity.this.setSprinting(false);
            }
        });
        this.goalSelector.addGoal(2, new DwarfWorkplaceStrollGoal(this, 1.0D) {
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
     * tickCount starts at 0, so this holds for ticks 0 through 20, one tick longer than a
     * count-down from 20 would give.
     */
    public boolean isSpawning() {
        return this.tickCount <= SPAWN_ANIMATION_TICKS;
    }

    /**
     * Empty override discards every assignment, so neither targeting goals nor retaliation can
     * ever give this mob a target.
     */
    @Override
    public void setTarget(LivingEntity entity) {
    }

    @Override
    public void tick() {
        super.tick();
        // Animation handling is client-only; the server returns after the base tick.
        if (!level().isClientSide()) {
            return;
        }

        // The spawn animation started in the constructor keeps running while spawning with idle
        // held stopped; afterwards spawn is stopped and idle is started once and kept running.
        if (isSpawning()) {
            this.idleAnimationState.stop();
        } else {
            this.spawnAnimationState.stop();
            this.idleAnimationState.animateWhen(true, this.tickCount);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public SoundEvent getAmbientSound() {
        return SoundEvents.SKELETON_AMBIENT;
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
    public boolean hurt(DamageSource source, float amount) {
        // Drowning damage is refused outright, alongside canDrownInFluidType returning false.
        if (source.is(DamageTypes.DROWN)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).scale(0.9F);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    /**
     * FOLLOW_RANGE 16 also bounds the path distance the flee goal can plan.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, 0.2D)
            .add(Attributes.MAX_HEALTH, 16.0D)
            .add(Attributes.ARMOR, 0.0D)
            .add(Attributes.ATTACK_DAMAGE, 4.0D)
            .add(Attributes.ATTACK_KNOCKBACK, 0.25D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
            .add(Attributes.FOLLOW_RANGE, 16.0D)
            .add(Attributes.STEP_HEIGHT, 0.6D);
    }
}
