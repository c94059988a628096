/*
 * Drives the everyday behaviour shared by dwarf mobs: resting and sitting, short idle-break
 * animations, paired social animations, reputation gestures and a ground navigation that treats
 * trapdoors and other dwarves specially. Server-side goals write packed long tokens to synced
 * entity data, holding a start tick times a base plus a small variant or phase. Clients decode the
 * same tokens to start AnimationStates rewound by the elapsed ticks, so late viewers still see the
 * right frame. Subclasses must call addIdleBreakGoal to register the goals; until they do,
 * restGoal, colonyAlertGoal and reputationSocialGoal stay null, and the checks below treat null as
 * having no such goal. A distance-based level of detail stretches how often secondary AI work may
 * run when no player is near.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;

public abstract class DwarfIdleMob extends PathfinderMob {
    /**
     * Distances in blocks to the nearest living, non-spectator player. Within 32 the multiplier is
     * 1, within 80 it is 4, and beyond that it is 20. They are compared squared in
     * updateAiDistance.
     */
    public static final int FULL_AI_DISTANCE = 32;
    public static final int REDUCED_AI_DISTANCE = 80;
    private static final int AI_DISTANCE_CHECK_INTERVAL = 40;
    private static final int MEDIUM_AI_INTERVAL_MULTIPLIER = 4;
    private static final int FAR_AI_INTERVAL_MULTIPLIER = 20;

    /**
     * Distance-based multiplier, refreshed only once every 40 ticks per mob. It starts at 1 so a
     * new mob runs full AI until its first check.
     */
    private int secondaryAiMultiplier = 1;
    /**
     * Game tick until which damage forces full-rate AI. hurt sets it 100 ticks ahead.
     */
    private long fullAiUntil;

    public final int secondaryAiIntervalMultiplier() {
        // Any urgent state (recent damage, a target, burning, fleeing, colony alert work) drops
        // back to full rate. A dwarf under threat is never slowed down by distance.
        if (!DwarfsTyrannyServerConfig.ENABLE_AI_LOD.get() ||
                level().getGameTime() < fullAiUntil ||
                getTarget() != null ||
                this.hurtTime > 0 ||
                this.isOnFire() ||
                this.isFleeing() ||
                DwarfColonyAlertManager.isBusy(this)) {
            return 1;
        }
        return this.secondaryAiMultiplier;
    }

    public final boolean canCheckSecondaryAi() {
        // True for a 20-tick window in every 20 × multiplier ticks, offset by entity id so mobs
        // spread out. With multiplier 4 the period is 80 ticks and it is true for 20 of them. With
        // multiplier 1 the period is 20, so floorMod is always below 20 and the check always
        // passes.
        return Math.floorMod(level().getGameTime() + getId(), 20L * this.secondaryAiIntervalMultiplier()) < 20L;
    }

    private void updateAiDistance() {
        if (!DwarfsTyrannyServerConfig.ENABLE_AI_LOD.get()) {
            this.secondaryAiMultiplier = 1;
            return;
        }

        // Staggered by entity id so mobs don't all scan the player list on the same tick. Example:
        // id 7 recomputes on game ticks 33, 73, 113 and so on.
        if (Math.floorMod(level().getGameTime() + getId(), AI_DISTANCE_CHECK_INTERVAL) != 0) {
            return;
        }

        // Starts at the far value. A player within 32 blocks settles it at 1 and ends the loop. A
        // player within 80 blocks lowers it to 4 but keeps looking for a closer one.
        int multiplier = FAR_AI_INTERVAL_MULTIPLIER;
        for (Player player : level().players()) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }

            // Squared distance, so the limits are 32² = 1024 and 80² = 6400.
            double distance = this.distanceToSqr(player);
            if (distance <= (FULL_AI_DISTANCE * FULL_AI_DISTANCE)) {
                multiplier = 1;
                break;
            }
            if (distance <= (REDUCED_AI_DISTANCE * REDUCED_AI_DISTANCE)) {
                multiplier = MEDIUM_AI_INTERVAL_MULTIPLIER;
            }
        }
        this.secondaryAiMultiplier = multiplier;
    }

    /**
     * A gem exchange may start only outside reputation encounters and social sessions, and under
     * the same safety rules as social animations.
     */
    public boolean canBeginGemExchange() { return !reputationEncounter && socialSession == null && isSocialInteractionSafe(); }

    /**
     * Rest token: the phase start tick times four plus the phase, or 0 when not resting.
     */
    private static final EntityDataAccessor<Long> DATA_REST = SynchedEntityData.defineId(
            DwarfIdleMob.class, EntityDataSerializers.LONG);
    public final AnimationState restAnimationState = new AnimationState();
    /**
     * Client-only copy of the last rest token seen, so the sit animation restarts only when the
     * token changes.
     */
    private long clientRestToken;
    public static final int SIT_TRANSITION_TICKS = 20;

    /** Synced token: phase start tick times four plus the rest phase. */
    public final long getRestToken() { return this.entityData.get(DATA_REST); }
    /**
     * Phase 1 is sitting down, 2 is seated and 3 is standing up, as RestGoal and tick move through
     * them. Example: seated at tick 1000 gives token 4002, and 4002 % 4 = 2.
     */
    public final int getRestPhase() { return (int) (getRestToken() % 4L); }
    public final boolean isResting() {
        // Also true during the walk to a rest spot, where the phase is still 0 but the goal is
        // active.
        return getRestPhase() != 0 || this.restGoal != null && this.restGoal.active;
    }
    /**
     * A dwarf that is sitting down, seated or standing up can't be shoved off its spot.
     */
    @Override public boolean isPushable() { return getRestPhase() == 0 && super.isPushable(); }

    /** While walking to a rest spot this is the destination, otherwise the current block. */
    public final BlockPos getRestPosition() {
        // Null when not resting. Otherwise the destination is reported only during the phase-0
        // walk.
        if (!isResting()) return null;
        return this.restGoal != null && this.restGoal.active && this.restGoal.destination != null &&
                getRestPhase() == 0 ? this.restGoal.destination : blockPosition();
    }

    public final float getRestAge(float partialTick) {
        // Ticks since the phase began. Example: token 4002 at game tick 1015 gives 1015 − 1000 =
        // 15, plus the partial tick for smooth client rendering.
        long serverTick = level().getGameTime() - getRestToken() / 4L;
        return serverTick + partialTick;
    }

    private void setRestPhase(int phase) {
        // Phase 0 stores 0 rather than a tick, so a zero token always means not resting.
        this.entityData.set(DATA_REST, phase == 0 ? 0L : level().getGameTime() * 4L + phase);
    }

    /**
     * Picks a rest destination, walks there for at most 600 ticks, then sits (phase 1 to 2). While
     * seated it heals 1 health every 40 ticks and stands up (phase 3) once its duration passes or,
     * when healing, once health is full. A king may instead walk to a throne and is held exactly
     * on it for a longer stay.
     */
    private final class RestGoal extends Goal {
        /**
         * Stroll helper used here only to find thrones and rest positions. Guards get the
         * guard-house set, king, jeweler and innkeeper pass null, and every other dwarf gets the
         * five dwarf-house names.
         */
        private final DwarfWorkplaceStrollGoal houses = new DwarfWorkplaceStrollGoal(DwarfIdleMob.this, 1.0,
                DwarfIdleMob.this instanceof DwarfGuardEntity ? Set.of("village_guard_house_1") :
                DwarfIdleMob.this instanceof DwarfKingEntity || DwarfIdleMob.this instanceof DwarfJewelerEntity ||
                        DwarfIdleMob.this instanceof DwarfInnkeeperEntity ? null :
                        Set.of("dwarf_house_1", "dwarf_house_2", "dwarf_house_3",
                                "dwarf_house_4", "dwarf_house_5"));
        /**
         * active: the goal is running. healing: chosen at start because health was below maximum.
         * standing: standUp was called, and the goal ends once the phase returns to 0.
         */
        private boolean active, healing, standing;
        /**
         * The first ordinary rest comes 6000 to 12000 ticks after creation.
         */
        private long nextRest = DwarfIdleMob.this.level().getGameTime() + 6000L +
                DwarfIdleMob.this.getRandom().nextInt(6001);
        /**
         * The first throne attempt comes 200 to 600 ticks after creation.
         */
        private long nextThroneAttempt = DwarfIdleMob.this.level().getGameTime() + 200L +
                DwarfIdleMob.this.getRandom().nextInt(401);
        private DwarfWorkplaceStrollGoal.Throne throne;
        /**
         * retryAt is a 100-tick cooldown after stop. debugExpiresAt is the window for a debug sit
         * request. walkUntil caps the walk. nextThreatCheck limits the entity scan to once every
         * 20 ticks. nextHeal paces healing.
         */
        private long retryAt, debugExpiresAt, walkUntil, nextThreatCheck, nextHeal;
        private boolean threatened;
        private int restDuration;
        private BlockPos destination;

        /**
         * Claims movement, look and jump, so other goals using these flags can't run alongside a
         * rest.
         */
        private RestGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

        private boolean safe() {
            // Cheap state checks come first, including a 100-tick window after being hurt by a
            // mob. Any of them fails the rest at once without the entity scan.
            if (!DwarfIdleMob.this.isAlive() || DwarfIdleMob.this.isNoAi() || DwarfIdleMob.this.isSleeping() ||
                    DwarfIdleMob.this.isPassenger() || DwarfIdleMob.this.isVehicle() ||
                    DwarfIdleMob.this.isLeashed() || DwarfIdleMob.this.isInWaterOrBubble() ||
                    DwarfIdleMob.this.isInLava() || DwarfIdleMob.this.isOnFire() ||
                    DwarfIdleMob.this.getTarget() != null || DwarfIdleMob.this.isAggressive() ||
                    DwarfGemRequestSystem.isExchanging(DwarfIdleMob.this) ||
                    DwarfIdleMob.this.hurtTime > 0 || DwarfIdleMob.this.swinging || isFleeing() ||
                    !DwarfIdleMob.this.idleBreakMenus.isEmpty() ||
                    DwarfColonyAlertManager.isBusy(DwarfIdleMob.this) ||
                    DwarfIdleMob.this instanceof DwarfKingEntity king && king.isSmashing() ||
                    DwarfIdleMob.this.getLastHurtByMob() != null &&
                            DwarfIdleMob.this.tickCount - DwarfIdleMob.this.getLastHurtByMobTimestamp() < 100) return false;
            // The threat scan is cached for 20 ticks. It counts living monsters within 8 blocks
            // across and 4 up or down that the dwarf can see, and living non-spectator players
            // within 8 across and 3 up or down whose reputation is at most -3.
            if (DwarfIdleMob.this.level().getGameTime() >= this.nextThreatCheck) {
                this.nextThreatCheck = DwarfIdleMob.this.level().getGameTime() + 20L;
                this.threatened = !DwarfIdleMob.this.level().getEntitiesOfClass(Monster.class,
                        DwarfIdleMob.this.getBoundingBox().inflate(8.0, 4.0, 8.0),
                        enemy -> enemy.isAlive() && DwarfIdleMob.this.getSensing().hasLineOfSight(enemy))
                        .isEmpty() || !DwarfIdleMob.this.level().getEntitiesOfClass(Player.class,
                        DwarfIdleMob.this.getBoundingBox().inflate(8.0, 3.0, 8.0),
                        player -> player.isAlive() && !player.isSpectator() &&
                                DwarfReputationReaction.getReputation(player) <= -3.0).isEmpty();
            }
            return !this.threatened;
        }

        @Override public boolean canUse() {
            long now = DwarfIdleMob.this.level().getGameTime();
            // A pending debug sit skips the health and timing rules. It needs only no current
            // phase, solid ground and safe().
            if (now < this.debugExpiresAt)
                return DwarfIdleMob.this.getRestPhase() == 0 && DwarfIdleMob.this.onGround() && safe();
            // Only a king has throne attempts, and only once nextThroneAttempt has passed.
            boolean throneDue = DwarfIdleMob.this instanceof DwarfKingEntity && now >= this.nextThroneAttempt;
            // At full health with no rest or throne due, it returns before the costlier safe()
            // scan.
            if (DwarfIdleMob.this.getHealth() >= DwarfIdleMob.this.getMaxHealth() && now < this.nextRest &&
                    !throneDue) return false;
            if (DwarfIdleMob.this.getRestPhase() != 0 || now < this.retryAt || !DwarfIdleMob.this.onGround() ||
                    !safe()) return false;
            // An injured dwarf starts resting at once, skipping the level-of-detail window and the
            // social checks below.
            if (DwarfIdleMob.this.getHealth() < DwarfIdleMob.this.getMaxHealth()) return true;
            if (!DwarfIdleMob.this.canCheckSecondaryAi() || DwarfIdleMob.this.socialSession != null ||
                    DwarfIdleMob.this.reputationEncounter || DwarfIdleMob.this.getActiveIdleBreak() != 0) return false;
            if (throneDue) {
                // The next throne attempt is pushed 200 ticks ahead whether or not a throne is
                // found. With no throne, the normal rest timer decides.
                this.nextThroneAttempt = now + 200L;
                if (this.houses.findThrone() != null) return true;
            }
            return now >= this.nextRest;
        }

        /**
         * After standUp the goal lingers only until the entity tick returns the phase to 0, so the
         * stand-up animation can finish.
         */
        @Override public boolean canContinueToUse() { return this.active && safe() &&
                (!this.standing || DwarfIdleMob.this.getRestPhase() != 0); }

        @Override public void start() {
            // A debug sit neither heals nor looks for a destination. It sits where it stands.
            boolean debug = DwarfIdleMob.this.level().getGameTime() < this.debugExpiresAt;
            DwarfIdleMob.this.interruptIdleBreak();
            this.active = true;
            this.standing = false;
            this.healing = !debug && DwarfIdleMob.this.getHealth() < DwarfIdleMob.this.getMaxHealth();
            // Ordinary rests last 600 to 2400 ticks once seated.
            this.restDuration = 600 + DwarfIdleMob.this.getRandom().nextInt(1801);
            this.throne = !debug && DwarfIdleMob.this instanceof DwarfKingEntity ? this.houses.findThrone() : null;
            if (this.throne != null) {
                this.destination = BlockPos.containing(this.throne.position());
                Path throneRoute = DwarfIdleMob.this.getNavigation().createPath(this.destination, 0);
                // An unreachable throne clears active, so canContinueToUse fails on the next check
                // and stop applies the usual cooldowns.
                if (throneRoute == null || !throneRoute.canReach()) { this.active = false; return; }
                // Throne rests last 3600 to 6000 ticks.
                this.restDuration = 3600 + DwarfIdleMob.this.getRandom().nextInt(2401);
            } else this.destination = !debug ? this.houses.findRestPosition() : null;
            // A hurt dwarf with no house spot tries up to 24 random land positions within 16
            // blocks across and 7 vertically. It keeps the first one that is under cover, passes
            // isRestPosition and can be fully reached.
            if (this.healing && this.destination == null)
                for (int attempt = 0; attempt < 24; attempt++) {
                    Vec3 candidate = LandRandomPos.getPos(DwarfIdleMob.this, 16, 7);
                    if (candidate == null) continue;
                    BlockPos pos = BlockPos.containing(candidate);
                    if (DwarfIdleMob.this.level().canSeeSky(pos) ||
                            !DwarfWorkplaceStrollGoal.isRestPosition(DwarfIdleMob.this, pos)) continue;
                    Path route = DwarfIdleMob.this.getNavigation().createPath(pos, 0);
                    if (route != null && route.canReach()) { this.destination = pos; break; }
                }
            // Any earlier path is dropped. The walk gets 600 ticks before the dwarf gives up and
            // sits where it is.
            DwarfIdleMob.this.getNavigation().stop();
            this.walkUntil = DwarfIdleMob.this.level().getGameTime() + 600L;
            if (this.destination != null)
                DwarfIdleMob.this.getNavigation().moveTo(this.destination.getX() + 0.5,
                        this.destination.getY(), this.destination.getZ() + 0.5, 1.0);
        }

        private void standUp() {
            // Clears any debug window so a debug sit can't restart immediately.
            this.debugExpiresAt = 0L;
            if (!this.active) return;
            this.standing = true;
            int phase = DwarfIdleMob.this.getRestPhase();
            // Only phases 1 and 2 switch to standing up. In phase 0 no sit was shown, so the goal
            // ends via canContinueToUse.
            if (phase == 1 || phase == 2) DwarfIdleMob.this.setRestPhase(3);
        }

        @Override public void tick() {
            // Losing safety mid-rest stands the dwarf up instead of dropping the pose abruptly.
            if (!safe()) { standUp(); return; }
            if (this.throne != null) {
                // The throne is looked up again each tick. If it disappears or moves more than
                // about 0.03 blocks (1e-3 squared), the dwarf stands up.
                DwarfWorkplaceStrollGoal.Throne current = this.houses.findThrone();
                if (current == null || current.position().distanceToSqr(this.throne.position()) > 1.0E-3)
                { standUp(); return; }
                int phase = DwarfIdleMob.this.getRestPhase();
                // Approach: once within 0.12 blocks and on the ground, the dwarf is snapped onto
                // the throne and starts sitting down.
                if (phase == 0 && !this.standing) {
                    double distance = DwarfIdleMob.this.distanceToSqr(this.throne.position());
                    // When walkUntil has passed, it gives up quietly and stop applies the usual
                    // cooldowns.
                    if (DwarfIdleMob.this.level().getGameTime() >= this.walkUntil) { this.active = false; return; }
                    if (distance <= 0.12 * 0.12 && DwarfIdleMob.this.onGround()) {
                        DwarfIdleMob.this.getNavigation().stop();
                        DwarfIdleMob.this.setPos(this.throne.position().x, this.throne.position().y,
                                this.throne.position().z);
                        DwarfIdleMob.this.setRestPhase(1);
                    } else {
                        // When the path ends short of the throne, a gap over 1.5 blocks gives up.
                        // A smaller gap is closed with a direct move-control nudge at 0.6 speed.
                        if (DwarfIdleMob.this.getNavigation().isDone()) {
                            if (distance > 1.5 * 1.5) { this.active = false; return; }
                            DwarfIdleMob.this.getMoveControl().setWantedPosition(this.throne.position().x,
                                    this.throne.position().y, this.throne.position().z, 0.6);
                        }
                        return;
                    }
                } else if (phase != 0 && DwarfIdleMob.this.distanceToSqr(this.throne.position()) > 0.5 * 0.5)
                { standUp(); return; }
                // While posed the dwarf is pinned to the throne each tick. Horizontal motion is
                // zeroed and vertical motion is kept.
                if (phase != 0) {
                    DwarfIdleMob.this.setPos(this.throne.position().x, this.throne.position().y,
                            this.throne.position().z);
                    DwarfIdleMob.this.setDeltaMovement(0, DwarfIdleMob.this.getDeltaMovement().y, 0);
                }
                // Turns to face the centre of the throne's facing block. atan2 gives the angle
                // from the +X axis, and subtracting 90 converts it to Minecraft yaw, where 0 faces
                // +Z. The turn is limited to 12 degrees per tick.
                double dx = this.throne.facing().getX() + 0.5 - DwarfIdleMob.this.getX();
                double dz = this.throne.facing().getZ() + 0.5 - DwarfIdleMob.this.getZ();
                float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                DwarfIdleMob.this.setYRot(Mth.approachDegrees(DwarfIdleMob.this.getYRot(), yaw, 12.0F));
                DwarfIdleMob.this.setYBodyRot(DwarfIdleMob.this.getYRot());
                DwarfIdleMob.this.setYHeadRot(DwarfIdleMob.this.getYRot());
                DwarfIdleMob.this.setXRot(0.0F);
            }
            // Once standing, it only keeps navigation stopped until the phase returns to 0.
            if (this.standing) { DwarfIdleMob.this.getNavigation().stop(); return; }
            int phase = DwarfIdleMob.this.getRestPhase();
            if (phase != 0) DwarfIdleMob.this.getNavigation().stop();
            if (phase == 0) {
                // Keeps walking while more than 1 block from the destination with the path still
                // running and time left. A finished or timed-out path clears the destination
                // instead, and the dwarf tries to sit wherever it ended up.
                if (this.destination != null && DwarfIdleMob.this.distanceToSqr(
                        Vec3.atBottomCenterOf(this.destination)) > 1.0)
                    if (!DwarfIdleMob.this.getNavigation().isDone() &&
                            DwarfIdleMob.this.level().getGameTime() < this.walkUntil) return;
                    else this.destination = null;
                DwarfIdleMob.this.getNavigation().stop();
                // The block it stopped on must itself be a valid rest position, or the rest is
                // abandoned.
                if (!DwarfIdleMob.this.onGround() || !DwarfWorkplaceStrollGoal.isRestPosition(
                        DwarfIdleMob.this, DwarfIdleMob.this.blockPosition())) { this.active = false; return; }
                DwarfIdleMob.this.setRestPhase(1);
            } else if (phase == 1 && DwarfIdleMob.this.getRestAge(0.0F) >= SIT_TRANSITION_TICKS) {
                DwarfIdleMob.this.setRestPhase(2); this.nextHeal = DwarfIdleMob.this.level().getGameTime() + 40L;
            } else if (phase == 2) {
                // Leaving the ground while seated ends the rest.
                if (!DwarfIdleMob.this.onGround()) { standUp(); return; }
                if (DwarfIdleMob.this.level().getGameTime() >= this.nextHeal) {
                    DwarfIdleMob.this.heal(1.0F); this.nextHeal = DwarfIdleMob.this.level().getGameTime() + 40L;
                }
                // Throne rests and ordinary rests end on duration. Healing rests end when health
                // is full, however long that takes.
                if (this.throne != null ?
                        DwarfIdleMob.this.getRestAge(0.0F) >= this.restDuration :
                        this.healing ? DwarfIdleMob.this.getHealth() >= DwarfIdleMob.this.getMaxHealth() :
                                DwarfIdleMob.this.getRestAge(0.0F) >= this.restDuration) standUp();
            }
            // The head follows the body and the pitch is held level while resting.
            DwarfIdleMob.this.setYHeadRot(DwarfIdleMob.this.yBodyRot);
            DwarfIdleMob.this.setXRot(0.0F);
        }

        @Override public void stop() {
            // standUp runs first so a seated dwarf animates up. The 100-tick cooldown stops canUse
            // from restarting at once.
            standUp(); this.active = false; DwarfIdleMob.this.getNavigation().stop();
            this.retryAt = DwarfIdleMob.this.level().getGameTime() + 100L;
            // The next throne attempt comes 400 to 800 ticks later, and the next ordinary rest
            // 6000 to 12000 ticks later.
            this.nextThroneAttempt = DwarfIdleMob.this.level().getGameTime() + 400L +
                    DwarfIdleMob.this.getRandom().nextInt(401);
            this.throne = null;
            this.nextRest = DwarfIdleMob.this.level().getGameTime() + 6000L +
                    DwarfIdleMob.this.getRandom().nextInt(6001);
        }

        /**
         * Runs every tick so snapping, turning and phase changes aren't skipped.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }
    }
    public final boolean isReturningFromColonyAlert() {
        // False for dwarves without an alert goal.
        return this.colonyAlertGoal != null && this.colonyAlertGoal.isReturning();
    }

    public DwarfReputationSocialGoal.DebugResult requestDebugReputationGesture(Player player, int variant) {
        // Dwarves without a reputation goal report UNSUPPORTED.
        return this.reputationSocialGoal == null ? DwarfReputationSocialGoal.DebugResult.UNSUPPORTED :
                this.reputationSocialGoal.requestDebug(player, variant);
    }

    private RestGoal restGoal;
    private DwarfColonyAlertManager.AlertGoal colonyAlertGoal;
    private static final EntityDataAccessor<ItemStack> DATA_REPUTATION_GIFT =
            SynchedEntityData.defineId(DwarfIdleMob.class, EntityDataSerializers.ITEM_STACK);
    private DwarfReputationSocialGoal reputationSocialGoal;
    /**
     * Package-level flag. While set it blocks rest, gem exchange and social interaction.
     */
    boolean reputationEncounter;

    public ItemStack getReputationGift() { return this.entityData.get(DATA_REPUTATION_GIFT); }
    /**
     * Synced so clients can show the gift stack.
     */
    public void setReputationGift(ItemStack gift) { this.entityData.set(DATA_REPUTATION_GIFT, gift); }
    private static final EntityDataAccessor<Long> DATA_REPUTATION_GESTURE =
            SynchedEntityData.defineId(DwarfIdleMob.class, EntityDataSerializers.LONG);
    public static final int IDLE_BREAK_DURATION = 60;
    public static final int SOCIAL_DURATION = 120;
    /**
     * Gesture token is the tick times 8 plus the variant, so variants 1 to 7 fit. Example: tick
     * 500, variant 3 gives 4003. A non-zero gesture cancels any idle break.
     */
    public void setReputationGesture(int variant) {
        this.entityData.set(DATA_REPUTATION_GESTURE,
                variant == 0 ? 0L : level().getGameTime() * 8L + variant);
        if (variant != 0) interruptIdleBreak();
    }
    public int getReputationGesture() {
        return (int) (this.entityData.get(DATA_REPUTATION_GESTURE) % 8L);
    }
    public float getReputationGestureAge(float partialTick) {
        // Ticks since the gesture began. Example: token 4003 at tick 520 gives 520 − 500 = 20.
        return level().getGameTime() - this.entityData.get(DATA_REPUTATION_GESTURE) / 8L + partialTick;
    }

    public static final int IDLE_BREAK_COUNT = 5;
    /**
     * Base 6 leaves room for variants 0 to 5 in the remainder. Example: variant 2 started at tick
     * 1000 is stored as 6002.
     */
    private static final long IDLE_BREAK_TOKEN_BASE = IDLE_BREAK_COUNT + 1L;
    public static final int MIN_IDLE_BREAK_DELAY = 400;
    public static final int MAX_IDLE_BREAK_DELAY = 900;
    private static final int STILL_TICKS_REQUIRED = 10;
    private static final EntityDataAccessor<Long> DATA_IDLE_BREAK =
            SynchedEntityData.defineId(DwarfIdleMob.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> DATA_FLEEING =
            SynchedEntityData.defineId(DwarfIdleMob.class, EntityDataSerializers.BOOLEAN);
    private static final int MIN_AMBIENT_SOUND_INTERVAL = 400;
    private static final int MAX_AMBIENT_SOUND_INTERVAL = 800;
    public final AnimationState idleBreakAnimationState1 = new AnimationState();
    public final AnimationState idleBreakAnimationState2 = new AnimationState();
    public final AnimationState idleBreakAnimationState3 = new AnimationState();
    public final AnimationState idleBreakAnimationState4 = new AnimationState();
    public final AnimationState idleBreakAnimationState5 = new AnimationState();
    /**
     * Players whose open menu has paused this dwarf, keyed by UUID. Entries are pruned in tick
     * once the player leaves or switches menus, and any entry blocks idle breaks, rest and social
     * animations.
     */
    private final Map<UUID, AbstractContainerMenu> idleBreakMenus = new HashMap<>();
    private long nextIdleBreak;
    private long clientToken;
    /**
     * Client-only idle token to ignore after a local interrupt until the server sends a different
     * one. -1 matches no real token.
     */
    private long ignoredClientToken = -1;
    /**
     * Consecutive calm ticks, capped at 10. An idle break needs the full 10.
     */
    private int stillTicks;
    private int debugRequestedIdle;
    private long debugRequestExpiresAt;
    private int lastIdleBreak;
    /**
     * How many times lastIdleBreak has just repeated, capped at 2. It drives the repeat avoidance
     * in IdleBreakGoal.start.
     */
    private int repeatedIdleBreaks;

    protected DwarfIdleMob(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Heavy water penalties make paths go around water where possible.
        this.setPathfindingMalus(PathType.WATER, 16.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 8.0F);
        // A negative start time delays the first ambient sound by a full interval.
        this.ambientSoundTime = -this.getAmbientSoundInterval();
        this.scheduleNextIdleBreak();
        // The first social attempt comes 100 to 240 ticks after creation.
        this.socialAvailableAt = level.getGameTime() + SOCIAL_INITIAL_MIN_TICKS + getRandom().nextInt(SOCIAL_INITIAL_MAX_TICKS - SOCIAL_INITIAL_MIN_TICKS + 1);
        this.nextSocialAttempt = this.socialAvailableAt;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Every dwarf uses the custom navigation below.
        return new ForgivingGroundPathNavigation(this, level);
    }

    /**
     * Adds stall detection and crowd yielding to ground navigation. Every 40 ticks of moving it
     * checks progress; three checks in a row with under 0.5 blocks moved stop the path, and
     * earlier failed checks replan. Every 10 ticks it looks a short step ahead for other dwarves
     * and, if one is there, holds still for 10 ticks and replans.
     */
    private class ForgivingGroundPathNavigation extends GroundPathNavigation {
        /**
         * 0.25 squared is 0.5 blocks of movement per check.
         */
        private static final double PROGRESS_DISTANCE_SQR = 0.25;
        private static final int PROGRESS_CHECK_INTERVAL = 40;
        private static final int REQUIRED_PROGRESS_CHECKS = 3;
        private Vec3 progressPosition = Vec3.ZERO;
        private int progressTicks;
        private int failedProgressChecks;
        private long nextCrowdCheck;
        private long yieldUntil;

        ForgivingGroundPathNavigation(DwarfIdleMob mob, Level level) { super(mob, level); }

        private static class DwarfPathEvaluator extends WalkNodeEvaluator {
            private AABB evaluatedBounds;
            private int evaluatedFeetY;
            private List<AABB> dwarfObstacles = List.of();

            @Override public void prepare(PathNavigationRegion level, Mob mob) {
                // The obstacle list is built once per path search, not per node.
                super.prepare(level, mob);
                // Other living dwarves nearby, apart from the mob's target, become obstacles.
                this.dwarfObstacles = mob.level().getEntitiesOfClass(DwarfIdleMob.class,
                        mob.getBoundingBox().inflate(64.0, 8.0, 64.0), other -> other != mob &&
                                other != mob.getTarget() && other.isAlive() && !other.isSpectator() &&
                                !other.isPassenger() && !other.noPhysics).stream()
                        .map(other -> other.getBoundingBox().inflate(0.15, 0.0, 0.15))
                        .filter(box -> !box.intersects(mob.getBoundingBox())).toList();
            }

            /**
             * Drops the obstacle boxes when the search ends so they don't carry over to the next
             * search.
             */
            @Override public void done() { this.dwarfObstacles = List.of(); super.done(); }
            /* Closed trapdoors block unless they only form a ceiling; open ones are walkable over sturdy ground. */
            @Override public PathType getPathType(PathfindingContext context, int x, int y, int z) {
                // Trapdoors are judged from their own state before the vanilla rules apply.
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = context.getBlockState(pos);
                if (state.getBlock() instanceof TrapDoorBlock) {
                    // A closed trapdoor is blocked, unless checkCeiling finds it lies above the
                    // feet and clear of the mob's box.
                    if (!state.getValue(TrapDoorBlock.OPEN)) return checkCeiling(context, pos, PathType.BLOCKED);
                    // An open trapdoor over a sturdy top face can be walked through. Without that
                    // support it counts as open air.
                    return context.getBlockState(pos.below())
                            .isFaceSturdy(context.level(), pos.below(), Direction.UP)
                            ? checkNeighbourBlocks(context, x, y, z, PathType.WALKABLE) : PathType.OPEN;
                }
                PathType type = super.getPathType(context, x, y, z);
                /* Above a trapdoor: an open one counts as open air, a closed one as walkable floor. */
                if (type == PathType.DANGER_TRAPDOOR) {
                    BlockState below = context.getBlockState(pos.below());
                    if (below.getBlock() instanceof TrapDoorBlock)
                        return below.getValue(TrapDoorBlock.OPEN) ? PathType.OPEN
                                : checkNeighbourBlocks(context, x, y, z, PathType.WALKABLE);
                }
                // Every other type still gets the ceiling check for blocked cells above the feet.
                return checkCeiling(context, pos, type);
            }

            /* A blocked cell above the feet only blocks if its collision shape meets the mob's bounds. */
            private PathType checkCeiling(PathfindingContext context, BlockPos pos, PathType type) {
                // Applies only during getPathTypeOfMob, when evaluatedBounds is set, and only to
                // cells above the feet. Below or at the feet, a blocked cell always stays blocked.
                if (type != PathType.BLOCKED || this.evaluatedBounds == null || pos.getY() <= this.evaluatedFeetY)
                    return type;
                VoxelShape shape = context.getBlockState(pos).getCollisionShape(context.level(), pos);
                if (shape.isEmpty()) return type;
                // Collision boxes are local to the block, so they are moved to world coordinates
                // before the overlap test.
                for (AABB box : shape.toAabbs())
                    if (this.evaluatedBounds.intersects(box.move(pos))) return type;
                // Example: a closed trapdoor in the top part of a cell above the head, which the
                // mob's box doesn't reach, becomes OPEN so low passages stay walkable.
                return PathType.OPEN;
            }

            @Override public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z,
                                                       Mob mob) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = context.getBlockState(pos);
                /* Open trapdoors without sturdy support below count as fences; other dwarves block the cell. */
                if (state.getBlock() instanceof TrapDoorBlock && state.getValue(TrapDoorBlock.OPEN) &&
                        !context.getBlockState(pos.below()).isFaceSturdy(context.level(), pos.below(), Direction.UP))
                    return PathType.FENCE;
                // The mob's box is built standing at the cell centre on its real floor height, for
                // checkCeiling to use.
                double floor = this.getFloorLevel(context.level(), pos);
                double radius = mob.getBbWidth() / 2.0;
                this.evaluatedFeetY = y;
                this.evaluatedBounds = new AABB(x + 0.5 - radius, floor, z + 0.5 - radius,
                        x + 0.5 + radius, floor + mob.getBbHeight(), z + 0.5 + radius);
                try {
                    // Any dwarf obstacle overlapping that box blocks the cell before the vanilla
                    // rules run.
                    for (AABB obstacle : this.dwarfObstacles)
                        if (obstacle.intersects(this.evaluatedBounds)) return PathType.BLOCKED;
                    return super.getPathTypeOfMob(context, x, y, z, mob);
                } finally {
                    // Cleared in finally so direct getPathType calls outside a mob evaluation skip
                    // the ceiling override.
                    this.evaluatedBounds = null;
                }
            }

            /* Drops neighbours whose passage hull meets an open trapdoor or another dwarf. */
            @Override public int getNeighbors(Node[] output, Node node) {
                // Filters the vanilla neighbours in place, moving accepted ones to the front of
                // output and returning the new count.
                int count = super.getNeighbors(output, node);
                int accepted = 0;
                double floor = this.getFloorLevel(new BlockPos(node.x, node.y, node.z));
                double radius = this.mob.getBbWidth() / 2.0;
                for (int i = 0; i < count; i++) {
                    Node neighbour = output[i];
                    double neighbourFloor = this.getFloorLevel(new BlockPos(neighbour.x, neighbour.y, neighbour.z));
                    /* This hull includes the two cells and the shared boundary face used by either axis. */
                    AABB passage = new AABB(Math.min(node.x, neighbour.x) + 0.5 - radius,
                            Math.min(floor, neighbourFloor) + 0.001, Math.min(node.z, neighbour.z) + 0.5 - radius,
                            Math.max(node.x, neighbour.x) + 0.5 + radius,
                            Math.max(floor, neighbourFloor) + this.mob.getBbHeight(),
                            Math.max(node.z, neighbour.z) + 0.5 + radius);
                    // The hull starts 0.001 above the lower floor so it doesn't touch the floor
                    // blocks. A neighbour is kept only if nothing in the hull is an open
                    // trapdoor's collision box or a dwarf obstacle.
                    if (!intersectsOpenTrapdoor(passage) &&
                            this.dwarfObstacles.stream().noneMatch(passage::intersects))
                        output[accepted++] = neighbour;
                }
                return accepted;
            }

            private boolean intersectsOpenTrapdoor(AABB passage) {
                // Checks every block cell the passage hull touches. Only open trapdoors are tested
                // against their real collision boxes.
                for (BlockPos pos : BlockPos.betweenClosed(
                        BlockPos.containing(passage.minX, passage.minY, passage.minZ),
                        BlockPos.containing(passage.maxX, passage.maxY, passage.maxZ))) {
                    BlockState state = this.currentContext.getBlockState(pos);
                    if (!(state.getBlock() instanceof TrapDoorBlock) || !state.getValue(TrapDoorBlock.OPEN))
                        continue;
                    for (AABB box : state.getCollisionShape(this.currentContext.level(), pos).toAabbs())
                        if (passage.intersects(box.move(pos))) return true;
                }
                return false;
            }
        }

        /* Doors are passable and at least 1024 nodes may be visited. */
        @Override protected PathFinder createPathFinder(int maxVisitedNodes) {
            // A new evaluator is installed for each path finder, so the dwarf obstacle logic is
            // always used.
            this.nodeEvaluator = new DwarfPathEvaluator();
            this.nodeEvaluator.setCanPassDoors(true);
            return new PathFinder(this.nodeEvaluator, Math.max(maxVisitedNodes, 1024));
        }

        /* Searches at least 64 blocks. */
        @Override protected Path createPath(Set<BlockPos> positions, int regionOffset, boolean offsetUp,
                                            int accuracy, float distance) {
            // Path searches cover at least 64 blocks even when asked for less.
            return super.createPath(positions, regionOffset, offsetUp, accuracy, Math.max(distance, 64.0F));
        }

        /**
         * Corners are never cut, so the dwarf follows the nodes that passed the hull checks.
         */
        @Override public boolean canCutCorner(PathType pathType) { return false; }

        @Override public void tick() {
            // While idle, counters reset and the reference position follows the mob, so a new path
            // starts with a fresh progress baseline.
            if (this.isDone()) {
                this.progressTicks = 0;
                this.failedProgressChecks = 0;
                this.progressPosition = this.mob.position();
            } else if (++this.progressTicks >= PROGRESS_CHECK_INTERVAL) {
                this.progressTicks = 0;
                /* Idle, social, gesture and menu poses keep a dwarf still on purpose, so they don't
                   count as lost progress. */
                if (DwarfIdleMob.this.getActiveIdleBreak() != 0 || DwarfIdleMob.this.getSocialRole() != 0 ||
                        DwarfIdleMob.this.getReputationGesture() != 0 || !DwarfIdleMob.this.idleBreakMenus.isEmpty() ||
                        this.mob.isSleeping() || this.mob.isPassenger() || this.mob.isNoAi() ||
                        this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0.0 ||
                        this.mob.position().distanceToSqr(this.progressPosition) >= PROGRESS_DISTANCE_SQR) {
                    this.failedProgressChecks = 0;
                } else if (++this.failedProgressChecks >= REQUIRED_PROGRESS_CHECKS) {
                    this.stop();
                } else {
                    this.recomputePath();
                }
                // Each check compares against the position from the previous check.
                this.progressPosition = this.mob.position();
            }

            long now = this.level.getGameTime();
            if (!this.isDone() && now >= this.nextCrowdCheck) {
                this.nextCrowdCheck = now + 10L;
                // Uses the vector to the next waypoint, capped at 0.7 blocks (0.7² = 0.49) so only
                // the space just ahead is tested.
                Vec3 towardStep = this.path.getNextEntityPos(this.mob).subtract(this.mob.position());
                /* Check a short step towards the next waypoint for other dwarves. */
                Vec3 checkedDirection = towardStep.lengthSqr() > 0.49 ? towardStep.normalize().scale(0.7) : towardStep;
                AABB forward = this.mob.getBoundingBox().expandTowards(checkedDirection).inflate(0.1, 0.0, 0.1);
                // Dwarves already overlapping this one are ignored, as in path evaluation, so two
                // tangled dwarves don't freeze each other.
                boolean crowded = !this.level.getEntitiesOfClass(DwarfIdleMob.class, forward, other ->
                        other != this.mob && other != this.mob.getTarget() && other.isAlive() &&
                                !other.isPassenger() && !other.noPhysics &&
                                !other.getBoundingBox().intersects(this.mob.getBoundingBox())).isEmpty();
                if (crowded) {
                    /* Hold still briefly and replan around the dwarf ahead. */
                    this.yieldUntil = now + 10L;
                    this.recomputePath();
                }
            }
            // While yielding, the move control is told to stay in place at speed 0 and vanilla
            // path following is skipped.
            if (now < this.yieldUntil) {
                this.mob.getMoveControl().setWantedPosition(this.mob.getX(), this.mob.getY(), this.mob.getZ(), 0.0);
                return;
            }
            super.tick();
        }
    }

    @Override
    public int getAmbientSoundInterval() { return this.getTarget() == null ?
            MIN_AMBIENT_SOUND_INTERVAL + this.getRandom().nextInt(MAX_AMBIENT_SOUND_INTERVAL - MIN_AMBIENT_SOUND_INTERVAL + 1) :
            super.getAmbientSoundInterval(); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Zero tokens and an empty gift are the inactive state for every synced value this class
        // decodes.
        builder.define(DATA_IDLE_BREAK, 0L);
        builder.define(DATA_REST, 0L);
        builder.define(DATA_FLEEING, false);
        builder.define(DATA_SOCIAL, 0L);
        builder.define(DATA_REPUTATION_GESTURE, 0L);
        builder.define(DATA_REPUTATION_GIFT, ItemStack.EMPTY);
    }

    protected int getIdleBreakVariantCount() { return IDLE_BREAK_COUNT; }

    /* Synced from the server's running flee goals. */
    public final boolean isFleeing() { return this.entityData.get(DATA_FLEEING); }

    protected final void addIdleBreakGoal(int priority) {
        // Only these six dwarf types get the rest, reputation and alert goals, at priorities 3, 2
        // and 0. Guards also get an alert target goal.
        if (this instanceof DwarfVillagerEntity || this instanceof DwarfBlacksmithEntity ||
                this instanceof DwarfJewelerEntity || this instanceof DwarfGuardEntity ||
                this instanceof DwarfInnkeeperEntity || this instanceof DwarfKingEntity) {
            this.restGoal = new RestGoal();
            this.goalSelector.addGoal(3, this.restGoal);
            this.reputationSocialGoal = new DwarfReputationSocialGoal(this);
            this.goalSelector.addGoal(2, this.reputationSocialGoal);
            this.colonyAlertGoal = new DwarfColonyAlertManager.AlertGoal(this);
            this.goalSelector.addGoal(0, this.colonyAlertGoal);
            if (this instanceof DwarfGuardEntity)
                this.targetSelector.addGoal(0, new DwarfColonyAlertManager.AlertTargetGoal(this));
        }
        // Social and idle-break goals share the caller's priority, and both claim MOVE and LOOK.
        if (supportsSocialInteraction())
            this.goalSelector.addGoal(priority, new DwarfSocialInteraction(this));
        this.goalSelector.addGoal(priority, new IdleBreakGoal());
    }

    public final void pauseIdleBreakForMenu(Player player) {
        // Server only. It records the menu the player has open right now, so closing or switching
        // it releases the pause on the next tick.
        if (!level().isClientSide()) this.idleBreakMenus.put(player.getUUID(), player.containerMenu);
    }

    public final void interruptIdleBreak() {
        // Also stands up any rest, clears a debug idle request and ends social activity.
        if (!level().isClientSide() && this.restGoal != null) this.restGoal.standUp();
        this.debugRequestedIdle = 0;
        this.debugRequestExpiresAt = 0L;
        if (!level().isClientSide()) DwarfSocialInteraction.cancel(this);
        else {
            // On the client, social and idle tokens are marked as ignored and their animations
            // stopped, since only the server can clear the synced data.
            this.ignoredSocialToken = this.entityData.get(DATA_SOCIAL);
            this.socialAnimationState.stop();
        }
        if (level().isClientSide()) {
            this.ignoredClientToken = this.entityData.get(DATA_IDLE_BREAK);
            stopIdleBreakAnimations();
            return;
        }
        // On the server, social interaction is held back at least 40 ticks. The token is cleared,
        // the stillness count reset and a new idle delay drawn.
        this.socialAvailableAt = Math.max(this.socialAvailableAt, level().getGameTime() + 40L);
        this.nextSocialAttempt = Math.max(this.nextSocialAttempt, this.socialAvailableAt);
        this.entityData.set(DATA_IDLE_BREAK, 0L);
        this.stillTicks = 0;
        this.scheduleNextIdleBreak();
    }

    public enum DebugIdleResult { QUEUED, INVALID_VARIANT, ITEM_REQUIRED, UNAVAILABLE }

    public final int getDebugIdleVariantCount() { return getIdleBreakVariantCount(); }

    public final DebugIdleResult requestDebugSit() {
        // A debug sit needs a rest goal, no current rest, solid ground, safety and a valid rest
        // position under the dwarf.
        if (level().isClientSide() || this.restGoal == null || isResting() || !onGround() ||
                !this.restGoal.safe() || this.reputationEncounter ||
                !DwarfWorkplaceStrollGoal.isRestPosition(this, blockPosition()))
            return DebugIdleResult.UNAVAILABLE;

        interruptIdleBreak();
        /* Queue through the regular rest goal rather than transforming it into an ordinary idle break. */
        getNavigation().stop();
        // The 40-tick window lets RestGoal.canUse start the sit on one of its next checks.
        this.restGoal.debugExpiresAt = level().getGameTime() + 40L;
        return DebugIdleResult.QUEUED;
    }

    public final DebugIdleResult requestDebugIdle(int variant) {
        // Variants outside 1 to the subclass's count are rejected. Variant 5 also needs an item in
        // either hand.
        if (variant < 1 || variant > getIdleBreakVariantCount()) return DebugIdleResult.INVALID_VARIANT;
        if (variant == 5 && !hasIdleBreakItem()) return DebugIdleResult.ITEM_REQUIRED;
        if (level().isClientSide() || !DwarfsTyrannyServerConfig.ENABLE_DWARF_SOCIAL_ANIMATIONS.get() ||
                !DwarfsTyrannyServerConfig.ENABLE_IDLE_ANIMATIONS.get() || !isSocialInteractionSafe())
            return DebugIdleResult.UNAVAILABLE;

        interruptIdleBreak();
        getNavigation().stop();
        // IdleBreakGoal.canUse uses this in place of the normal delay. tick drops it after 40
        // ticks or once it becomes unsafe.
        this.debugRequestedIdle = variant;
        this.debugRequestExpiresAt = level().getGameTime() + 40L;
        return DebugIdleResult.QUEUED;
    }

    public final int getActiveIdleBreak() {
        long token = this.entityData.get(DATA_IDLE_BREAK);
        // A zero token, or one the client chose to ignore, means no idle break.
        if (token == 0L || level().isClientSide() && token == this.ignoredClientToken) return 0;
        long elapsedTicks = level().getGameTime() - token / IDLE_BREAK_TOKEN_BASE;
        int variant = (int) (token % IDLE_BREAK_TOKEN_BASE);
        // An idle break lasts 60 ticks, and variant 5 ends early if the item leaves the hands.
        // Example: token 6002 read at tick 1030 gives 30 ticks elapsed and variant 2.
        return elapsedTicks < IDLE_BREAK_DURATION && (variant != 5 || hasIdleBreakItem()) ? variant : 0;
    }

    public final AnimationState getIdleBreakAnimationState(int variant) {
        // Returns null for 0 and any other unknown variant.
        return switch (variant) {
            case 1 -> this.idleBreakAnimationState1;
            case 2 -> this.idleBreakAnimationState2;
            case 3 -> this.idleBreakAnimationState3;
            case 4 -> this.idleBreakAnimationState4;
            case 5 -> this.idleBreakAnimationState5;
            default -> null;
        };
    }

    private void stopIdleBreakAnimations() {
        this.idleBreakAnimationState1.stop();
        this.idleBreakAnimationState2.stop();
        this.idleBreakAnimationState3.stop();
        this.idleBreakAnimationState4.stop();
        this.idleBreakAnimationState5.stop();
    }

    private boolean hasIdleBreakItem() {
        // Either hand holding something enables variant 5.
        return !getMainHandItem().isEmpty() || !getOffhandItem().isEmpty();
    }

    private void scheduleNextIdleBreak() {
        // The next idle break comes 400 to 900 ticks from now.
        this.nextIdleBreak = level().getGameTime() + MIN_IDLE_BREAK_DELAY +
                this.getRandom().nextInt(MAX_IDLE_BREAK_DELAY - MIN_IDLE_BREAK_DELAY + 1);
    }

    private boolean isCalmAndStill() {
        // An idle break may start or continue only when the dwarf is calm, at full health with no
        // debug sit pending, and effectively still.
        return DwarfsTyrannyServerConfig.ENABLE_DWARF_SOCIAL_ANIMATIONS.get() &&
                !DwarfGemRequestSystem.isExchanging(this) &&
                DwarfsTyrannyServerConfig.ENABLE_IDLE_ANIMATIONS.get() && !isResting() &&
                (this.restGoal == null || getHealth() >= getMaxHealth() && level().getGameTime() >= this.restGoal.debugExpiresAt) && !DwarfColonyAlertManager.isBusy(this) &&
                isAlive() && !isNoAi() && !isSleeping() && onGround() && !isInWaterOrBubble() &&
                !isInLava() && !isOnFire() && !isPassenger() && !isVehicle() && !isLeashed() &&
                getTarget() == null && !isAggressive() && hurtTime == 0 && !swinging &&
                getNavigation().isDone() && getDeltaMovement().horizontalDistanceSqr() < 0.0004 &&
                (getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo) < 0.0004 &&
                this.idleBreakMenus.isEmpty() && this.socialSession == null;
    }

    @Override
    public boolean hurt(DamageSource damageSource, float damage) {
        boolean hurt = super.hurt(damageSource, damage);
        if (hurt) {
            // Damage forces full-rate AI for 100 ticks and cancels any idle break, rest or social
            // animation.
            fullAiUntil = level().getGameTime() + 100L;
            interruptIdleBreak();
        }
        return hurt;
    }

    @Override
    public void tick() {
        // The distance multiplier is refreshed first so this tick's goal checks use it.
        if (!level().isClientSide()) updateAiDistance();
        if (this.colonyAlertGoal != null) this.colonyAlertGoal.prepare();
        // A debug idle request lapses after 40 ticks, when the dwarf becomes unsafe, or when
        // variant 5 loses its item.
        if (!level().isClientSide() && this.debugRequestedIdle != 0 &&
                (level().getGameTime() >= this.debugRequestExpiresAt || !isSocialInteractionSafe() ||
                        this.debugRequestedIdle == 5 && !hasIdleBreakItem())) {
            this.debugRequestedIdle = 0;
            this.debugRequestExpiresAt = 0L;
        }
        if (!level().isClientSide()) {
            // Drops menu pauses whose player is gone, dead or removed, or has a different menu
            // open.
            this.idleBreakMenus.entrySet().removeIf(entry -> {
                Player player = level().getPlayerByUUID(entry.getKey());
                return player == null || !player.isAlive() || player.isRemoved() ||
                        player.containerMenu != entry.getValue();
            });
            // An idle break is cut before the goals run if the dwarf stopped being calm and still.
            if (this.entityData.get(DATA_IDLE_BREAK) != 0L && !isCalmAndStill()) interruptIdleBreak();
        }
        // Checked before the goal tick so an invalid session is settled first.
        if (!level().isClientSide() && this.socialSession != null) DwarfSocialInteraction.validate(this);
        super.tick();
        // Computed after super.tick so it reflects the goals that are running this tick.
        if (!level().isClientSide() && (this instanceof DwarfVillagerEntity ||
                this instanceof DwarfBlacksmithEntity || this instanceof DwarfJewelerEntity ||
                this instanceof DwarfInnkeeperEntity)) {
            /* Fleeing while a panic or avoid goal runs, or an alert goal is still moving. */
            this.entityData.set(DATA_FLEEING, isAlive() && !isNoAi() &&
                    this.goalSelector.getAvailableGoals().stream().filter(WrappedGoal::isRunning)
                            .anyMatch(wrapped -> wrapped.getGoal() instanceof PanicGoal ||
                                    wrapped.getGoal() instanceof DwarfColonyAlertManager.AlertGoal &&
                                            !this.getNavigation().isDone() ||
                                    wrapped.getGoal() instanceof AvoidEntityGoal));
        }
        if (level().isClientSide()) {
            long token = getRestToken();
            // A zero token stops the sit animation. A new token starts it rewound by the phase
            // age.
            if (token == 0L) this.restAnimationState.stop();
            else if (token != this.clientRestToken)
                this.restAnimationState.start(this.tickCount - (int) getRestAge(0.0F));
            // Clients return here. Phase changes, stillness and idle cleanup are server-only.
            this.clientRestToken = token;
            tickIdleBreakAnimations();
            tickSocialAnimation();
            return;
        }
        /* Standing up ends once the transition has played out. */
        if (getRestPhase() == 3 && getRestAge(0.0F) >= SIT_TRANSITION_TICKS) setRestPhase(0);
        this.stillTicks = isCalmAndStill() ? Math.min(STILL_TICKS_REQUIRED, this.stillTicks + 1) : 0;
        // Expired or no-longer-calm idle breaks are cleared here even when the goal itself didn't
        // stop.
        if (this.entityData.get(DATA_IDLE_BREAK) != 0L &&
                (getActiveIdleBreak() == 0 || !isCalmAndStill())) interruptIdleBreak();
    }

    /**
     * Client side: restarts the matching animation whenever the idle token changes, and stops all
     * of them when none is active.
     */
    private void tickIdleBreakAnimations() {
        long token = this.entityData.get(DATA_IDLE_BREAK);
        int variant = getActiveIdleBreak();
        // Death, damage or fire interrupts locally. On the client this marks the token as ignored
        // rather than clearing it.
        if (!isAlive() || this.hurtTime > 0 || isOnFire()) {
            interruptIdleBreak();
            variant = 0;
        }
        if (variant == 0) {
            stopIdleBreakAnimations();
            this.clientToken = 0L;
            return;
        }
        if (this.clientToken != token) {
            this.clientToken = token;
            // Elapsed ticks are clamped to 0..59, so a client seeing the token late joins the
            // 60-tick animation partway through.
            int elapsedTicks = (int) Math.max(0L, Math.min(59L, level().getGameTime() - token / IDLE_BREAK_TOKEN_BASE));
            stopIdleBreakAnimations();
            AnimationState animationState = getIdleBreakAnimationState(variant);
            animationState.start(this.tickCount - elapsedTicks);
        }
    }

    private static final EntityDataAccessor<Long> DATA_SOCIAL =
            SynchedEntityData.defineId(DwarfIdleMob.class, EntityDataSerializers.LONG);
    public final AnimationState socialAnimationState = new AnimationState();
    /**
     * Package-level session shared with the social interaction code. Non-null blocks other social
     * starts, rest and idle breaks.
     */
    DwarfSocialInteraction.Session socialSession;
    /**
     * Tick ranges: 100 to 240 before the first social attempt, and 400 to 800 of cooldown after
     * each one.
     */
    public static final int SOCIAL_INITIAL_MIN_TICKS = 100, SOCIAL_INITIAL_MAX_TICKS = 240;
    public static final int SOCIAL_COOLDOWN_MIN_TICKS = 400, SOCIAL_COOLDOWN_MAX_TICKS = 800;
    long nextSocialAttempt;
    private long socialAvailableAt;
    private long clientSocialToken, ignoredSocialToken = -1;

    boolean supportsSocialInteraction() {
        // Only these four dwarf types take part in social animations. The innkeeper and king
        // don't.
        return this instanceof DwarfVillagerEntity || this instanceof DwarfGuardEntity ||
                this instanceof DwarfBlacksmithEntity || this instanceof DwarfJewelerEntity;
    }

    /**
     * Starting a social interaction needs the attempt timer, the level-of-detail window and every
     * acceptance condition.
     */
    boolean canStartSocialInteraction() { return level().getGameTime() >= this.nextSocialAttempt &&
            canCheckSecondaryAi() && canAcceptSocialInteraction(); }

    boolean canAcceptSocialInteraction() {
        // Accepting one also needs no gesture, no idle break and no pending debug idle.
        return supportsSocialInteraction() && this.socialSession == null && !this.reputationEncounter &&
                getReputationGesture() == 0 &&
                level().getGameTime() >= this.socialAvailableAt && getActiveIdleBreak() == 0 &&
                this.debugRequestedIdle == 0 && onGround() && isSocialInteractionSafe();
    }

    boolean isSocialInteractionSafe() {
        // Any rest, including the walk to a spot or a pending debug sit, or any missing health
        // makes social activity unsafe.
        return !DwarfGemRequestSystem.isExchanging(this) && getRestPhase() == 0 &&
                (this.restGoal == null || !this.restGoal.active && getHealth() >= getMaxHealth() && level().getGameTime() >= this.restGoal.debugExpiresAt) &&
                !DwarfColonyAlertManager.isBusy(this) &&
                isAlive() && !isRemoved() && !isNoAi() && !isSleeping() && !isInWaterOrBubble() &&
                !isInLava() && !isOnFire() && !isPassenger() && !isVehicle() && !isLeashed() &&
                getTarget() == null && !isAggressive() && hurtTime == 0 && !swinging &&
                this.idleBreakMenus.isEmpty();
    }

    /**
     * Social token is the start tick times 3 plus a role of 1 or 2. Example: tick 200, role 1
     * gives 601.
     */
    void beginSocialAnimation(long startTick, int role) { this.entityData.set(DATA_SOCIAL, startTick * 3L + role); }

    void finishSocialInteraction() {
        this.entityData.set(DATA_SOCIAL, 0L);
        // Cooldown of 400 to 800 ticks. Idle timing restarts too, so a dwarf doesn't fall straight
        // into an idle break.
        this.socialAvailableAt = level().getGameTime() + SOCIAL_COOLDOWN_MIN_TICKS + getRandom().nextInt(SOCIAL_COOLDOWN_MAX_TICKS - SOCIAL_COOLDOWN_MIN_TICKS + 1);
        this.nextSocialAttempt = this.socialAvailableAt;
        this.stillTicks = 0;
        scheduleNextIdleBreak();
    }

    public final int getSocialRole() {
        long token = this.entityData.get(DATA_SOCIAL);
        if (token == 0L || level().isClientSide() && token == this.ignoredSocialToken) return 0;
        long elapsed = level().getGameTime() - token / 3L;
        // Role 0 before the start tick and after 120 ticks. Example: token 601 at tick 260 gives
        // elapsed 60 and role 1.
        return elapsed < 0L || elapsed >= SOCIAL_DURATION ? 0 : (int) (token % 3L);
    }

    private void tickSocialAnimation() {
        long token = this.entityData.get(DATA_SOCIAL);
        // Death, damage or fire makes the client ignore this token. The animation then stops until
        // the server sends a new one.
        if (!isAlive() || this.hurtTime > 0 || isOnFire()) this.ignoredSocialToken = token;
        if (getSocialRole() == 0) {
            this.socialAnimationState.stop();
            this.clientSocialToken = 0;
        } else if (this.clientSocialToken != token) {
            this.clientSocialToken = token;
            // Clamped to 0..119, so a client seeing the token late starts partway into the
            // animation.
            int elapsed = (int) Math.max(0L, Math.min(SOCIAL_DURATION - 1,
                    level().getGameTime() - token / 3L));
            this.socialAnimationState.start(this.tickCount - elapsed);
        }
    }

    /**
     * Plays one short idle-break animation once the dwarf has been calm and still for 10 ticks and
     * its randomised delay has passed, or at once for a pending debug request. The synced token
     * carries the choice to clients.
     */
    private final class IdleBreakGoal extends Goal {
        private IdleBreakGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean canUse() {
            if (DwarfIdleMob.this.debugRequestedIdle != 0)
                return DwarfIdleMob.this.level().getGameTime() < DwarfIdleMob.this.debugRequestExpiresAt &&
                        DwarfIdleMob.this.isCalmAndStill();
            return DwarfIdleMob.this.level().getGameTime() >= DwarfIdleMob.this.nextIdleBreak &&
                    DwarfIdleMob.this.canCheckSecondaryAi() &&
                    DwarfIdleMob.this.stillTicks >= STILL_TICKS_REQUIRED && DwarfIdleMob.this.isCalmAndStill();
        }
        @Override public boolean canContinueToUse() {
            return DwarfIdleMob.this.getActiveIdleBreak() != 0 && DwarfIdleMob.this.isCalmAndStill();
        }
        @Override public void start() {
            // Four variants without a held item and five with one, limited by the subclass count
            // and at least 1.
            int variantCount = Math.max(1, Math.min(DwarfIdleMob.this.getIdleBreakVariantCount(),
                    DwarfIdleMob.this.hasIdleBreakItem() ? 5 : 4));
            // After the same variant has played twice in a row, the next pick skips it. Example: 4
            // variants and last was 2, so nextInt(3) + 1 gives 1 to 3, and values of 2 or more
            // shift up to give 1, 3 or 4.
            boolean avoidPrevious = variantCount > 1 && DwarfIdleMob.this.repeatedIdleBreaks >= 2 &&
                    DwarfIdleMob.this.lastIdleBreak >= 1 && DwarfIdleMob.this.lastIdleBreak <= variantCount;
            int variant = DwarfIdleMob.this.getRandom().nextInt(variantCount - (avoidPrevious ? 1 : 0)) + 1;
            if (avoidPrevious && variant >= DwarfIdleMob.this.lastIdleBreak) variant++;
            // A debug request replaces the random pick but still updates the repeat tracking.
            if (DwarfIdleMob.this.debugRequestedIdle != 0) {
                variant = DwarfIdleMob.this.debugRequestedIdle;
                DwarfIdleMob.this.debugRequestedIdle = 0;
                DwarfIdleMob.this.debugRequestExpiresAt = 0L;
            }
            DwarfIdleMob.this.repeatedIdleBreaks = variant == DwarfIdleMob.this.lastIdleBreak ?
                    Math.min(2, DwarfIdleMob.this.repeatedIdleBreaks + 1) : 1;
            DwarfIdleMob.this.lastIdleBreak = variant;
            DwarfIdleMob.this.getNavigation().stop();
            // Writing the token is what the client sees, and it also makes getActiveIdleBreak
            // non-zero for canContinueToUse.
            DwarfIdleMob.this.entityData.set(DATA_IDLE_BREAK, DwarfIdleMob.this.level().getGameTime() * IDLE_BREAK_TOKEN_BASE + variant);
            // Applies the head pose right away instead of waiting a tick.
            tick();
        }
        @Override public void tick() { DwarfIdleMob.this.setYHeadRot(DwarfIdleMob.this.yBodyRot); DwarfIdleMob.this.setXRot(0.0F); }
        /**
         * Clears the token, resets stillness and draws the next 400 to 900 tick delay.
         */
        @Override public void stop() {
            DwarfIdleMob.this.entityData.set(DATA_IDLE_BREAK, 0L);
            DwarfIdleMob.this.stillTicks = 0;
            DwarfIdleMob.this.scheduleNextIdleBreak();
        }
        @Override public boolean requiresUpdateEveryTick() { return true; }
    }
}
