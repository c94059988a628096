/*
 * A hostile skeleton dwarf mob chases its target and, once close and in sight, runs a synced fuse
 * that ends in an explosion that removes the mob. BarrelExplosionGoal raises the fuse in
 * DATA_FUSE_TICKS while the target stays within 7 blocks and visible, lowers it otherwise, and
 * zeroes it when the goal stops. tick() turns the same value into particles and a rising countdown
 * sound on the server, and into a body shake on the client. A 20-tick spawn phase blocks the
 * explosion and stroll goals and picks which animation the client plays. Target goals prefer
 * whoever hurt it, then players, then dwarves that are not skeleton dwarves.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;

public class SkeletonDwarfInnkeeperEntity extends Monster {
    private static final TagKey<EntityType<?>> DWARVES = TagKey.create(
        Registries.ENTITY_TYPE,
        ResourceLocation.parse("dwarfs_tyranny:dwarves")
    );
    private static final TagKey<EntityType<?>> SKELETON_DWARVES = TagKey.create(
        Registries.ENTITY_TYPE,
        ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves")
    );

    private static final int SPAWN_ANIMATION_TICKS = 20;
    public static final int FUSE_TIME = 30;
    /**
     * Squared so they compare directly with distanceToSqr: a fuse starts only within 3 blocks and
     * starts unwinding beyond 7.
     */
    private static final double FUSE_START_DISTANCE_SQR = 3.0 * 3.0;
    private static final double FUSE_CANCEL_DISTANCE_SQR = 7.0 * 7.0;
    private static final float EXPLOSION_POWER = 3.0F;
    private static final double CHASE_SPEED = 1.15;

    /**
     * Fuse count lives in synced entity data so the client can read it for the shake; setFuseTicks
     * clamps it to 0..FUSE_TIME.
     */
    private static final EntityDataAccessor<Integer> DATA_FUSE_TICKS =
        SynchedEntityData.defineId(SkeletonDwarfInnkeeperEntity.class, EntityDataSerializers.INT);

    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState animationStateSpawn = new AnimationState();
    /**
     * Counts down once per tick on both sides from 20; while above zero the explosion and stroll
     * goals refuse to run.
     */
    private int spawnAnimationTicks = SPAWN_ANIMATION_TICKS;
    /**
     * Fuse value saved at the start of tick(), before super.tick() runs the goals, and used as the
     * lerp start in getFuseProgress.
     */
    private int oldFuseTicks;

    public SkeletonDwarfInnkeeperEntity(EntityType<SkeletonDwarfInnkeeperEntity> type, Level world) {
        super(type, world);
        xpReward = 0;
        setPersistenceRequired();
        refreshDimensions();
        // The client copy starts the spawn animation at tick 0 so it plays from the entity's first
        // frame.
        if (world.isClientSide()) {
            animationStateSpawn.start(0);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FUSE_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();

        // Lets path-finding plan routes through doors, which OpenDoorGoal at priority 3 then
        // opens.
        this.getNavigation().getNodeEvaluator().setCanOpenDoors(true);

        this.targetSelector.addGoal(1, new SkeletonDwarfHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, false));
        // Accepts only types in the dwarves tag that are not also in the skeleton dwarves tag, so
        // it leaves its own kind alone.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true,
            target -> target.getType().is(DWARVES) && !target.getType().is(SKELETON_DWARVES)));

        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new BarrelExplosionGoal(this));
        // Wrapped so the stroll neither starts nor continues during the spawn animation.
        this.goalSelector.addGoal(2, new DwarfWorkplaceStrollGoal(this, 1.0D) {
            @Override
            public boolean canUse() {
                return !isSpawnAnimationPlaying() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !isSpawnAnimationPlaying() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(3, new OpenDoorGoal(this, false));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, LivingEntity.class, 3.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    public boolean isSpawnAnimationPlaying() {
        return spawnAnimationTicks > 0;
    }

    public int getFuseTicks() {
        return this.entityData.get(DATA_FUSE_TICKS);
    }

    private void setFuseTicks(int ticks) {
        // Clamping keeps the value in 0..30, so a decrement at 0 stays 0 and an overshoot
        // saturates at FUSE_TIME.
        this.entityData.set(DATA_FUSE_TICKS, Mth.clamp(ticks, 0, FUSE_TIME));
    }

    public boolean isFusing() {
        return getFuseTicks() > 0;
    }

    public float getFuseProgress(float partialTick) {
        // Example: old 10, current 11, partialTick 0.5 gives 10.5 / 30 = 0.35.
        float interpolatedFuse = Mth.lerp(partialTick, oldFuseTicks, getFuseTicks());
        return Mth.clamp(interpolatedFuse / FUSE_TIME, 0.0F, 1.0F);
    }

    /**
     * Server only: sets the fuse to full, emits soul flames and souls near chest height, creates a
     * power-3 explosion owned by this mob, then removes the entity outright instead of killing it.
     */
    private void explodeBarrel() {
        if (level().isClientSide()) {
            return;
        }

        setFuseTicks(FUSE_TIME);

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.8D, getZ(), 24, 0.35D, 0.45D, 0.35D, 0.05D);
            serverLevel.sendParticles(ParticleTypes.SOUL, getX(), getY() + 0.75D, getZ(), 14, 0.3D, 0.4D, 0.3D, 0.04D);
        }

        level().explode(this, getX(), getY(), getZ(), EXPLOSION_POWER, Level.ExplosionInteraction.MOB);
        discard();
    }

    private void tickFuseEffects() {
        // Runs only on the server and only while the fuse is above zero.
        if (!(level() instanceof ServerLevel serverLevel) || !isFusing()) {
            return;
        }

        int fuse = getFuseTicks();
        // Fraction from 0 to 1; for example, fuse 21 gives 0.7.
        float progress = fuse / (float) FUSE_TIME;
        double y = getY() + 0.82D;

        // Smoke on every even fuse tick, two puffs with a wider spread once past 70%.
        if ((fuse & 1) == 0) {
            serverLevel.sendParticles(ParticleTypes.SMOKE, getX(), y, getZ(),
                progress > 0.7F ? 2 : 1, 0.12D + progress * 0.12D, 0.12D, 0.12D + progress * 0.12D, 0.01D);
        }
        // Soul flames begin at 30% (fuse 9), every third tick, doubled from 75%.
        if (progress >= 0.3F && fuse % 3 == 0) {
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), y, getZ(),
                progress >= 0.75F ? 2 : 1, 0.16D, 0.18D, 0.16D, 0.015D);
        }
        if (progress >= 0.7F && (fuse & 1) == 0) {
            serverLevel.sendParticles(ParticleTypes.SOUL, getX(), y, getZ(), 1, 0.12D, 0.16D, 0.12D, 0.02D);
        }

        // A click every 7 ticks below 40%, every 4 up to 75%, then every 2, with pitch rising from
        // 0.65 to 1.75. Example: fuse 12 gives progress 0.4, interval 4, 12 % 4 == 0, so it plays
        // at pitch 1.09.
        int soundInterval = progress >= 0.75F ? 2 : progress >= 0.4F ? 4 : 7;
        if (fuse % soundInterval == 0) {
            SoundEvent countdownSound = BuiltInRegistries.SOUND_EVENT
                .get(ResourceLocation.parse("block.note_block.hat"));
            playSound(countdownSound, 0.55F, 0.65F + progress * 1.1F);
        }
    }

    /**
     * Body yaw swings around the facing yaw at frequency 0.8..3.2, with amplitude progress squared
     * times 3 degrees. The swing is faint early in the fuse and reaches 3 degrees at full fuse;
     * partialTick 1.0 means the current fuse value is used.
     */
    private void applyClientFuseShake() {
        float progress = getFuseProgress(1.0F);
        float speed = 0.8F + progress * 2.4F;
        float strength = progress * progress * 3.0F;
        this.yBodyRot = this.getYRot() + Mth.sin(this.tickCount * speed) * strength;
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
    public SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SKELETON_HURT;
    }

    @Override
    public SoundEvent getDeathSound() {
        return SoundEvents.SKELETON_DEATH;
    }

    @Override
    public void tick() {
        // Taken before super.tick() so a fuse change made by the goals this tick still leaves the
        // previous value for interpolation.
        oldFuseTicks = getFuseTicks();
        super.tick();

        if (level().isClientSide()) {
            boolean spawning = isSpawnAnimationPlaying();
            // Exactly one of the spawn and idle animations runs on each client tick.
            this.animationStateSpawn.animateWhen(spawning, this.tickCount);
            this.idleAnimationState.animateWhen(!spawning, this.tickCount);
            if (isFusing()) {
                applyClientFuseShake();
            }
        } else {
            tickFuseEffects();
        }

        // Decrements after the animation choice, on both sides, so the spawn phase lasts 20 ticks
        // from construction.
        if (spawnAnimationTicks > 0) {
            spawnAnimationTicks--;
        }
    }

    /**
     * Never despawned by distance; together with setPersistenceRequired it stays until it explodes
     * or dies.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Hitbox is 90% of the size registered for the type.
        return super.getDefaultDimensions(pose).scale(0.9F);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    /**
     * Holds the MOVE and LOOK flags so lower-priority goals such as the stroll and look goals
     * cannot steer the mob while it chases.
     */
    private static final class BarrelExplosionGoal extends Goal {
        private final SkeletonDwarfInnkeeperEntity dwarf;

        private BarrelExplosionGoal(SkeletonDwarfInnkeeperEntity dwarf) {
            this.dwarf = dwarf;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Active whenever a living target exists and the spawn phase is over; distance only
         * matters inside tick().
         */
        @Override
        public boolean canUse() {
            LivingEntity target = dwarf.getTarget();
            return !dwarf.isSpawnAnimationPlaying() && target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = dwarf.getTarget();
            return !dwarf.isSpawnAnimationPlaying() && target != null && target.isAlive();
        }

        /**
         * Stopping zeroes the fuse, so losing or killing the target defuses at once, unlike the
         * gradual unwind in tick().
         */
        @Override
        public void stop() {
            dwarf.getNavigation().stop();
            dwarf.setFuseTicks(0);
        }

        @Override
        public void tick() {
            LivingEntity target = dwarf.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }

            double distanceSqr = dwarf.distanceToSqr(target);
            boolean canSeeTarget = dwarf.getSensing().hasLineOfSight(target);
            dwarf.getLookControl().setLookAt(target, 30.0F, 30.0F);

            int fuse = dwarf.getFuseTicks();

            // Armed fuse: out of range or sight, it drops by 1 per tick while the chase goes on.
            // For example, from 12 it reaches 0 after 12 ticks, and the mob must then come back
            // within 3 blocks to rearm. Otherwise it climbs by 1 per tick and explodes on reaching
            // 30, which is 29 in-range ticks after arming.
            if (fuse > 0) {
                if (distanceSqr > FUSE_CANCEL_DISTANCE_SQR || !canSeeTarget) {
                    dwarf.setFuseTicks(fuse - 1);
                    dwarf.getNavigation().moveTo(target, CHASE_SPEED);
                    return;
                }

                dwarf.getNavigation().moveTo(target, CHASE_SPEED);
                dwarf.setFuseTicks(++fuse);
                if (fuse >= FUSE_TIME) {
                    dwarf.explodeBarrel();
                }
                return;
            }

            // Arming needs both range 3 and line of sight; it plays a low-pitched creeper priming
            // sound and sets the fuse to 1.
            if (distanceSqr <= FUSE_START_DISTANCE_SQR && canSeeTarget) {
                dwarf.playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.5F);
                dwarf.setFuseTicks(1);
                dwarf.getNavigation().moveTo(target, CHASE_SPEED);
            } else {
                dwarf.getNavigation().moveTo(target, CHASE_SPEED);
            }
        }
    }

    /**
     * FOLLOW_RANGE 16 bounds how far the nearest-target goals search.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MOVEMENT_SPEED, 0.2D)
            .add(Attributes.MAX_HEALTH, 16.0D)
            .add(Attributes.ARMOR, 0.0D)
            .add(Attributes.ATTACK_DAMAGE, 4.0D)
            .add(Attributes.ATTACK_KNOCKBACK, 0.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
            .add(Attributes.FOLLOW_RANGE, 16.0D)
            .add(Attributes.STEP_HEIGHT, 0.6D);
    }
}
