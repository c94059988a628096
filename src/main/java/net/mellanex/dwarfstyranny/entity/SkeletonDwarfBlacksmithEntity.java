/*
 * Drives a hostile, persistent skeleton dwarf that targets players and non-skeleton dwarves,
 * closes to throwing range, strafes and throws hammers. The attack goal calls performRangedAttack
 * on the server, which broadcasts an entity event so clients play the swing. It also stores the
 * target and a release tick, and the server tick launches a HammerEntity once that tick arrives. A
 * spawn countdown runs separately on client and server. While it is above zero, the client plays
 * the spawn animation and both the attack goal and the stroll goal refuse to run.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;

public class SkeletonDwarfBlacksmithEntity extends Monster implements RangedAttackMob {
    /**
     * Entity-type tags read by the third target goal's predicate; a type must be in the dwarves
     * tag and absent from the skeleton_dwarves tag to be targeted.
     */
    private static final TagKey<EntityType<?>> DWARVES =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:dwarves"));
    private static final TagKey<EntityType<?>> SKELETON_DWARVES =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("dwarfs_tyranny:skeleton_dwarves"));
    /**
     * Id sent by broadcastEntityEvent in performRangedAttack and matched in handleEntityEvent on
     * the client.
     */
    private static final byte ATTACK_ANIMATION_EVENT = 80;
    /**
     * Client ticks the attack animation plays before tick() stops it.
     */
    private static final int ATTACK_ANIMATION_DURATION = 10;
    /**
     * Tick into the attack at which the hammer is actually released, so the throw
     * lines up with the swing instead of firing the instant the goal fires.
     */
    private static final int HAMMER_RELEASE_TICK = 5;
    /**
     * Spawn countdown length; both sides start from this value and decrement it independently each
     * tick.
     */
    private static final int SPAWN_ANIMATION_TICKS = 20;

    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState attackAnimationState = new AnimationState();
    public final AnimationState animationStateSpawn = new AnimationState();

    /**
     * Each newly constructed instance, client or server, starts with the full countdown, so goals
     * stay blocked for its first 20 ticks.
     */
    private int spawnAnimationTicks = SPAWN_ANIMATION_TICKS;
    /**
     * Client-only countdown, set by the attack event and decremented in tick().
     */
    private int attackAnimationTicks;
    /** Target captured when the attack goal fires; the hammer launches later, mid-swing. */
    private LivingEntity pendingHammerTarget;
    /**
     * A value of -1 means no throw is scheduled; it is always cleared together with
     * pendingHammerTarget.
     */
    private int hammerThrowTick = -1;

    /**
     * Gives no experience and marks the mob persistent. On the client it starts the spawn
     * animation at tick 0 so the first frames show it.
     */
    public SkeletonDwarfBlacksmithEntity(EntityType<SkeletonDwarfBlacksmithEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setPersistenceRequired();
        this.refreshDimensions();
        if (world.isClientSide()) {
            this.animationStateSpawn.start(0);
        }
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Allow door-opening in both the goal (OpenDoorGoal) and pathfinder.
        this.getNavigation().getNodeEvaluator().setCanOpenDoors(true);
        // Lower numbers win: revenge on an attacker outranks players, which outrank living
        // dwarves.
        this.targetSelector.addGoal(1, new SkeletonDwarfHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, false));
        // Example: a type tagged in both dwarves and skeleton_dwarves fails the predicate, so
        // skeleton dwarves never target each other through this goal.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                true,
                target -> target.getType().is(DWARVES) && !target.getType().is(SKELETON_DWARVES)
        ));
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Moves at base speed, attacks at most once per 60 ticks and only within 12 blocks.
        this.goalSelector.addGoal(1, new MovingRangedAttackGoal(this, 1.0D, 60, 12.0F));
        // Wraps the stroll goal so it neither starts nor continues during the spawn countdown.
        this.goalSelector.addGoal(2, new DwarfWorkplaceStrollGoal(this, 1.0D) {
            @Override
            public boolean canUse() {
                return !SkeletonDwarfBlacksmithEntity.this.isSpawnAnimationPlaying() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !SkeletonDwarfBlacksmithEntity.this.isSpawnAnimationPlaying() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(3, new OpenDoorGoal(this, false));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, LivingEntity.class, 3.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }
    public boolean isSpawnAnimationPlaying() {
        return spawnAnimationTicks > 0;
    }

    /**
     * Only schedules the throw. Returning while a target is pending keeps one hammer per swing and
     * stops a second call from overwriting the scheduled target.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        if (this.level().isClientSide() || pendingHammerTarget != null) {
            return;
        }
        this.level().broadcastEntityEvent(this, ATTACK_ANIMATION_EVENT);
        // Defer the launch to the release tick so the hammer throws mid-swing.
        pendingHammerTarget = target;
        // Example: a call at tickCount 100 schedules the throw for tick 105, five ticks into the
        // ten-tick swing animation.
        hammerThrowTick = this.tickCount + HAMMER_RELEASE_TICK;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Stopping before starting restarts the animation even when a previous swing is still
        // playing.
        if (id == ATTACK_ANIMATION_EVENT) {
            attackAnimationState.stop();
            attackAnimationState.start(this.tickCount);
            attackAnimationTicks = ATTACK_ANIMATION_DURATION;
            return;
        }
        super.handleEntityEvent(id);
    }

    @Override
    public void tick() {
        super.tick();

        boolean spawning = isSpawnAnimationPlaying();
        if (this.level().isClientSide()) {
            this.animationStateSpawn.animateWhen(spawning, this.tickCount);
            this.idleAnimationState.animateWhen(!spawning, this.tickCount);

            // Decrements and stops the animation exactly when the count reaches zero, ten ticks
            // after the event.
            if (attackAnimationTicks > 0 && --attackAnimationTicks == 0) {
                attackAnimationState.stop();
            }

            if (spawnAnimationTicks > 0) {
                spawnAnimationTicks--;
            }

            return;
        }

        // The server keeps its own countdown, since the goals that read isSpawnAnimationPlaying
        // run here.
        if (spawnAnimationTicks > 0) {
            spawnAnimationTicks--;
        }

        // Faces the target every tick even when the attack goal is not running, such as during the
        // spawn countdown.
        LivingEntity currentTarget = this.getTarget();
        if (currentTarget != null && currentTarget.isAlive()) {
            faceTarget(currentTarget);
        }

        // Release the deferred hammer mid-swing once the windup tick is reached.
        if (pendingHammerTarget != null && hammerThrowTick >= 0 && this.tickCount >= hammerThrowTick) {
            LivingEntity target = pendingHammerTarget;
            // The target must still be alive and in the same level when the swing releases.
            // Otherwise the throw is dropped, but the schedule is still cleared below.
            if (target.isAlive() && target.level() == this.level()) {
                faceTarget(target);
                HammerEntity.shoot(this, target);
            }
            // Clearing both fields lets the next performRangedAttack call schedule another throw.
            pendingHammerTarget = null;
            hammerThrowTick = -1;
        }
    }

    /**
     * Snaps the facing straight to the target instead of turning gradually.
     */
    private void faceTarget(LivingEntity target) {
        double deltaX = target.getX() - this.getX();
        double deltaZ = target.getZ() - this.getZ();
        // atan2 measures from the +X axis, and subtracting 90 converts to Minecraft yaw, where 0
        // faces +Z. Example: a target due +Z gives atan2(1,0)=90°, and 90−90=0.
        float targetYaw = (float) (Math.atan2(deltaZ, deltaX) * (180.0D / Math.PI)) - 90.0F;
        this.setYRot(targetYaw);
        // Body and head rotation are set with the entity rotation so the model does not lag behind
        // its facing.
        this.yBodyRot = targetYaw;
        this.yHeadRot = targetYaw;
        this.getLookControl().setLookAt(target, 360.0F, 360.0F);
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
    public SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SKELETON_HURT;
    }

    @Override
    public SoundEvent getDeathSound() {
        return SoundEvents.SKELETON_DEATH;
    }

    /** Undead dwarves never drown in any fluid type. */
    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Shrinks the type's hitbox to 90%; the constructor's refreshDimensions applies it.
        return super.getDefaultDimensions(pose).scale(0.9F);
    }

    /**
     * Spawn-placement hook that registers nothing, so the mob has no natural spawn rules here.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
        // No spawn placements are registered.
    }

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

    /**
     * Paths toward the target until it is within range and visible, then stands and strafes. It
     * fires whenever its cooldown has run out.
     */
    private static class MovingRangedAttackGoal extends Goal {
        private final SkeletonDwarfBlacksmithEntity mob;
        private final double speedModifier;
        private final int attackInterval;
        private final float attackRadius;
        /**
         * Squared radius, 144 for a radius of 12, so distance checks avoid a square root.
         */
        private final float attackRadiusSqr;
        /**
         * Cooldown in ticks until the next attack is allowed.
         */
        private int attackTime;
        /** Ticks of active strafing; direction changes periodically, not every tick. */
        private int strafeTime;
        private boolean strafingClockwise;
        private boolean strafingBackwards;

        private MovingRangedAttackGoal(SkeletonDwarfBlacksmithEntity mob, double speedModifier, int attackInterval, float attackRadius) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.attackInterval = attackInterval;
            this.attackRadius = attackRadius;
            this.attackRadiusSqr = attackRadius * attackRadius;
            // MOVE and LOOK block lower-priority goals that use those controls, such as stroll,
            // door-opening and looking, while this goal runs.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = mob.getTarget();
            return !mob.isSpawnAnimationPlaying() && target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = mob.getTarget();
            return !mob.isSpawnAnimationPlaying() && target != null && target.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the cooldown and strafe timer count real ticks rather than skipped goal
            // updates.
            return true;
        }

        @Override
        public void start() {
            this.attackTime = 0;
            this.strafeTime = 0;
        }

        @Override
        public void stop() {
            this.attackTime = 0;
            this.strafeTime = 0;
            // Stops any path left from the approach phase once the target is lost.
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = mob.getTarget();
            if (target == null) {
                return;
            }
            mob.faceTarget(target);

            double distanceSqr = mob.distanceToSqr(target);
            boolean canSee = mob.getSensing().hasLineOfSight(target);

            // Out of range or out of sight: walk toward the target and restart the strafe timer.
            if (distanceSqr > attackRadiusSqr || !canSee) {
                mob.getNavigation().moveTo(target, speedModifier);
                strafeTime = 0;
            } else {
                mob.getNavigation().stop();
                // Re-roll strafe direction only every 30 ticks and back away when
                // crowded, rather than oscillating every tick.
                strafeTime++;
                // Every 30 ticks in range, each strafe direction flips with a 30% chance.
                if (strafeTime >= 30) {
                    if (mob.getRandom().nextFloat() < 0.3F) {
                        strafingClockwise = !strafingClockwise;
                    }
                    if (mob.getRandom().nextFloat() < 0.3F) {
                        strafingBackwards = !strafingBackwards;
                    }
                    strafeTime = 0;
                }
                // Forces a retreat inside 4 blocks (16 squared). Beyond 0.75 × 144 = 108 squared,
                // about 10.4 blocks, it forces forward movement.
                if (distanceSqr < 16.0D) {
                    strafingBackwards = true;
                } else if (distanceSqr > attackRadiusSqr * 0.75D) {
                    strafingBackwards = false;
                }
                // Both strafe components are half speed; their signs come from the two direction
                // flags.
                float forward = strafingBackwards ? -0.5F : 0.5F;
                float sideways = strafingClockwise ? 0.5F : -0.5F;
                mob.getMoveControl().strafe(forward, sideways);
            }

            // Face the target
            mob.getLookControl().setLookAt(target, 360.0F, 360.0F);

            // Decrementing before the check spaces attacks by attackInterval. After firing at tick
            // N with 60, the count reaches 0 and fires again at tick N+60.
            if (attackTime > 0) {
                attackTime--;
            }

            if (attackTime <= 0 && canSee && distanceSqr <= attackRadiusSqr) {
                // Distance as a fraction of the radius, clamped to 0.1..1. Example: 6 blocks with
                // radius 12 gives 0.5, and 0.5 blocks gives 0.1 after clamping.
                float distanceFactor = (float) Math.sqrt(distanceSqr) / attackRadius;
                distanceFactor = Math.max(0.1F, Math.min(distanceFactor, 1.0F));

                mob.performRangedAttack(target, distanceFactor);
                attackTime = attackInterval;
            }
        }
    }
}
