/*
 * Reacts dwarf mobs to a player's dwarf reputation, read clamped to [-5, 5], by comparing it with
 * fixed thresholds: at -2 or lower interactions are refused, at -3 or lower look goals ignore the
 * player and dwarves back away, and in (-5, -4] guards shadow the player instead. A server-side
 * refusal stops and turns the dwarf, throttles a sound and broadcasts EVENT_REFUSE. Clients
 * receive that event through handleEntityEvent and start a head-shake gesture. The gesture is kept
 * per mob in a weak map, and tickClientGesture must run every client tick to animate it and remove
 * it when it ends.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.reputation.ReputationRecovery;

public final class DwarfReputationReaction {

    /** Entity event broadcast when a dwarf refuses an interaction. */
    public static final byte EVENT_REFUSE = 83;

    /** Length of the refusal gesture and of the refusal sound cooldown, in ticks. */
    private static final int REFUSE_TICKS = 24;

    /** Tracks one cosmetic refusal gesture per mob. */
    private static final Map<PathfinderMob, ClientGesture> CLIENT_GESTURES =
            new WeakHashMap<>();
    /**
     * Game time of the last refusal sound for each mob; weak keys let an entry vanish once its mob
     * is no longer referenced elsewhere.
     */
    private static final Map<PathfinderMob, Long> REFUSAL_SOUND_TIMES =
            new WeakHashMap<>();

    private DwarfReputationReaction() {
    }

    /** Read the player's dwarf reputation, clamped to [-5, 5]. */
    public static double getReputation(Player player) {
        // Stored values outside the range are pinned, e.g. a stored -7.5 reads as -5.0, so every
        // threshold in this class sees at most [-5, 5].
        return Mth.clamp(player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES)
                .dwarfs_reputation, -5.0, 5.0);
    }

    /**
     * Look-at goal that ignores players whose reputation is -3 or lower.
     */
    public static final class ReputationLookGoal extends LookAtPlayerGoal {

        public ReputationLookGoal(PathfinderMob dwarf, Class<? extends LivingEntity> type,
                float maximumDistance) {
            super(dwarf, type, maximumDistance);
        }

        /**
         * A look target that is not a player, or no target at all, passes. A player must be
         * strictly above -3, so -2.9 passes and -3.0 is ignored.
         */
        private boolean allowed() {
            return !(lookAt instanceof Player player)
                    || getReputation(player) > -3.0;
        }

        @Override
        public boolean canUse() {
            // The parent picks the nearest target first and the filter runs afterwards, so a
            // nearby distrusted player blocks the goal instead of letting it fall back to another
            // player.
            return super.canUse() && allowed();
        }

        @Override
        public boolean canContinueToUse() {
            // The check is repeated while looking, so a reputation that drops mid-look ends the
            // goal.
            return super.canContinueToUse() && allowed();
        }
    }

    /** Attempt to refuse a player interaction. Returns true when refused. */
    public static boolean tryRefuseInteraction(PathfinderMob dwarf, Player player) {
        // Refusal starts at -2.0 inclusive; at -1.5 this returns false and the caller's normal
        // interaction proceeds.
        if (getReputation(player) > -2.0) {
            return false;
        }

        // Both sides return true, so the interaction is cancelled on each. The server handles the
        // authoritative reaction, and the client starts its own gesture without waiting for the
        // event.
        if (!dwarf.level().isClientSide()) {
            // Stop and face the player before refusing.
            dwarf.getNavigation().stop();
            dwarf.getLookControl().setLookAt(player, 60.0F, 60.0F);
            // Clients receive this through handleEntityEvent. On the interacting client the
            // gesture is usually already running, and startClientGesture ignores that repeat.
            dwarf.level().broadcastEntityEvent(dwarf, EVENT_REFUSE);
            playRefusalSound(dwarf);
        } else {
            // On the client the gesture starts locally right away.
            startClientGesture(dwarf);
        }
        return true;
    }

    /**
     * True for players not in creative or spectator mode whose reputation counts
     * as hostile.
     */
    public static boolean isHostilePlayer(LivingEntity entity) {
        // Creative and spectator players never count as hostile, whatever their reputation; the
        // threshold itself lives in ReputationRecovery.isHostile.
        return entity instanceof Player player
                && !player.isCreative()
                && !player.isSpectator()
                && ReputationRecovery.isHostile(getReputation(player));
    }

    /** Drops a player target that is no longer hostile, unless the colony's alert names it. */
    public static void tick(PathfinderMob dwarf) {
        // Only player targets are cleared, and a player the colony alert reports as a command
        // threat stays targeted even after the reputation recovers.
        if (dwarf.getTarget() instanceof Player player && !isHostilePlayer(player)
                && !DwarfColonyAlertManager.isCommandThreat(dwarf, player)) {
            dwarf.setTarget(null);
            // Stopping navigation keeps the dwarf from finishing a path it was walking toward the
            // dropped target.
            dwarf.getNavigation().stop();
        }
    }

    /** Plays the refusal sound at most once per gesture length. */
    public static void playRefusalSound(PathfinderMob dwarf) {
        // Sound and timestamps are server-only; playSound on the server reaches nearby clients.
        if (dwarf.level().isClientSide()) {
            return;
        }
        long now = dwarf.level().getGameTime();
        Long last = REFUSAL_SOUND_TIMES.get(dwarf);
        // Skipped calls do not move the timestamp. With REFUSE_TICKS 24, a sound at tick 100
        // blocks calls at 110 and 123, and the next one plays at 124 or later.
        if (last == null || now - last >= REFUSE_TICKS) {
            REFUSAL_SOUND_TIMES.put(dwarf, now);
            // Pitch falls in [0.96, 1.04), so repeated refusals vary slightly.
            dwarf.playSound(DwarfsTyrannyModSounds.DWARF_NO.get(), 0.85F,
                    0.96F + dwarf.getRandom().nextFloat() * 0.08F);
        }
    }

    /**
     * Returns true whenever the byte is EVENT_REFUSE, even on the server, so the caller knows the
     * event was consumed; other bytes return false for the caller's own handling.
     */
    public static boolean handleEntityEvent(PathfinderMob dwarf, byte clientByte) {
        if (clientByte != EVENT_REFUSE) {
            return false;
        }
        if (dwarf.level().isClientSide()) {
            startClientGesture(dwarf);
        }
        return true;
    }

    private static void startClientGesture(PathfinderMob dwarf) {
        // Any idle break is cut short even when a gesture is already running.
        if (dwarf instanceof DwarfIdleMob idleDwarf) idleDwarf.interruptIdleBreak();
        // A repeat request leaves the running gesture alone instead of restarting its timer.
        if (CLIENT_GESTURES.containsKey(dwarf)) {
            return;
        }
        // The head yaw is stored relative to the body and wrapped, e.g. head 350 and body 10 give
        // -20. The shake and the final restore then follow the body if it turns meanwhile.
        CLIENT_GESTURES.put(dwarf,
                new ClientGesture(REFUSE_TICKS, Mth.wrapDegrees(dwarf.yHeadRot - dwarf.yBodyRot)));
    }

    /**
     * Starts the cosmetic refusal gesture locally; does nothing on the server.
     */
    public static void startRefusalGesture(PathfinderMob dwarf) {
        if (dwarf.level().isClientSide()) {
            startClientGesture(dwarf);
        }
    }

    /**
     * Shakes the head by adding a sinusoidal yaw offset to the head rotation.
     * Only the head angle is written; the body rotation stays untouched.
     */
    public static void tickClientGesture(PathfinderMob dwarf) {
        if (!dwarf.level().isClientSide()) {
            return;
        }

        ClientGesture gesture = CLIENT_GESTURES.get(dwarf);
        if (gesture == null) {
            return;
        }

        // Progress runs from 0 on the first tick to 1 on the last; with duration 24, tick 23 gives
        // 23/23 = 1. Durations of 1 or less skip the division by zero.
        float progress = gesture.duration <= 1 ? 1.0F
                : gesture.elapsedTicks / (gesture.duration - 1.0F);
        // The envelope is 0 at both ends and 1 halfway, so the shake fades in and out and ends on
        // the base angle.
        float envelope = Mth.sin(progress * Mth.PI);
        // This makes two full left-right swings of up to 32 degrees. At progress 0.125 the offset
        // is about 1 * 32 * 0.383 = 12.2 degrees, and at 0.375 it is about -1 * 32 * 0.924 = -29.6
        // degrees.
        float yawOffset = Mth.sin(progress * Mth.PI * 4.0F) * 32.0F * envelope;
        dwarf.setYHeadRot(dwarf.yBodyRot + gesture.baseHeadYawOffset + yawOffset);

        gesture.elapsedTicks++;
        // After the last frame the head returns to its starting offset and the entry is removed,
        // which lets the next refusal start a fresh gesture.
        if (gesture.elapsedTicks >= gesture.duration) {
            dwarf.setYHeadRot(dwarf.yBodyRot + gesture.baseHeadYawOffset);
            CLIENT_GESTURES.remove(dwarf);
        }
    }

    /**
     * Moves away from the nearest player with strongly negative reputation while
     * the dwarf has no attack target.
     */
    public static final class AvoidNegativeReputationPlayerGoal extends Goal {

        /**
         * Horizontal and vertical search ranges, in blocks, for the random retreat destination.
         */
        private static final int MOVE_HORIZONTAL_RANGE = 6;
        private static final int MOVE_VERTICAL_RANGE = 3;

        private final PathfinderMob dwarf;
        /**
         * The retreat continues while the player is closer than this, which is never less than 4
         * blocks.
         */
        private final double preferredDistance;
        /**
         * With fleeDistance 8 the goal triggers within 6 blocks and runs until 8. With
         * fleeDistance 3 the values are 2.5 and 4, so a retreat always aims past where it started.
         */
        private final double triggerDistance;
        /**
         * The slower of the two speeds is always used.
         */
        private final double movementSpeed;

        private Player player;
        private Path path;
        private int nextMoveTick;

        /**
         * Non-guards avoid every player from -3 down to -5. Guards avoid only in (-4, -3], e.g.
         * -3.5 yes and -4.0 no; WatchDistrustedPlayerGoal's range begins at -4.0.
         */
        private boolean shouldAvoid(Player player) {
            double reputation = getReputation(player);
            // Guards no longer avoid players at -4 or below.
            return reputation <= -3.0
                    && (!(dwarf instanceof DwarfGuardEntity) || reputation > -4.0);
        }

        public AvoidNegativeReputationPlayerGoal(PathfinderMob dwarf, double fleeDistance,
                double walkSpeed, double sprintSpeed) {
            this.dwarf = dwarf;
            this.preferredDistance = Math.max(4.0D, fleeDistance);
            this.triggerDistance = Math.max(2.5D, fleeDistance - 2.0D);
            this.movementSpeed = Math.min(walkSpeed, sprintSpeed);
            // MOVE and LOOK keep other goals that need the legs or head from running during the
            // retreat.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A dwarf that already has an attack target never retreats, and nextMoveTick enforces
            // the cooldown set after failures or stop.
            if (dwarf.tickCount < nextMoveTick || dwarf.getTarget() != null) {
                return false;
            }

            // The search area is the bounding box grown by triggerDistance sideways and 3 up and
            // down, so it is a box rather than a sphere.
            List<Player> candidates = dwarf.level().getEntitiesOfClass(
                    Player.class,
                    dwarf.getBoundingBox().inflate(triggerDistance, 3.0D, triggerDistance),
                    candidate -> candidate.isAlive()
                            && !candidate.isSpectator()
                            && shouldAvoid(candidate));
            player = candidates.stream()
                    .min(Comparator.comparingDouble(dwarf::distanceToSqr))
                    .orElse(null);
            if (player == null) {
                return false;
            }

            // Try up to four random positions that lead farther from the player.
            double currentDistance = player.distanceToSqr(dwarf);
            // A destination must beat the current squared distance by 2.25. From 4 blocks away
            // (16), it must be past about 4.27 blocks (18.25).
            for (int attempt = 0; attempt < 4; attempt++) {
                Vec3 destination = DefaultRandomPos.getPosAway(
                        dwarf, MOVE_HORIZONTAL_RANGE, MOVE_VERTICAL_RANGE,
                        player.position());
                if (destination == null
                        || player.distanceToSqr(destination.x, destination.y,
                                destination.z) <= currentDistance + 2.25D) {
                    continue;
                }
                // The first reachable destination wins, and its path is kept for start; accuracy 0
                // asks for the exact block.
                path = dwarf.getNavigation().createPath(
                        destination.x, destination.y, destination.z, 0);
                if (path != null) {
                    return true;
                }
            }

            // No usable path; retry after 20 ticks.
            nextMoveTick = dwarf.tickCount + 20;
            player = null;
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // Any failed condition ends the retreat, including reaching preferredDistance or
            // finishing the path while still too close. In that case canUse can pick it up again
            // once the cooldown allows.
            return dwarf.getTarget() == null
                    && player != null
                    && player.isAlive()
                    && !player.isRemoved()
                    && player.level() == dwarf.level()
                    && !player.isSpectator()
                    && shouldAvoid(player)
                    && dwarf.distanceToSqr(player) < preferredDistance * preferredDistance
                    && !dwarf.getNavigation().isDone();
        }

        @Override
        public void start() {
            // The path built in canUse is used as is, so start depends on canUse having just
            // succeeded.
            dwarf.getNavigation().moveTo(path, movementSpeed);
        }

        @Override
        public void tick() {
            // The speed is applied again every tick, holding the navigation at movementSpeed for
            // the whole path.
            dwarf.getNavigation().setSpeedModifier(movementSpeed);
            // The look point is offset from the dwarf by the vector pointing away from the player,
            // at eye height, so the dwarf faces its direction of travel.
            Vec3 away = dwarf.position().subtract(player.position());
            // Look away from the player while retreating.
            dwarf.getLookControl().setLookAt(
                    dwarf.getX() + away.x, dwarf.getEyeY(), dwarf.getZ() + away.z);
        }

        @Override
        public void stop() {
            dwarf.getNavigation().stop();
            // Each retreat is followed by a 20 to 40 tick pause before a new search.
            nextMoveTick = dwarf.tickCount + 20 + dwarf.getRandom().nextInt(21);
            player = null;
            path = null;
        }
    }

    /**
     * Keeps a guard near a distrusted player, in a formation slot around them,
     * without treating that player as a combat target.
     */
    public static final class WatchDistrustedPlayerGoal extends Goal {

        /**
         * Players are picked up within 16 blocks but followed out to 22, so a player near the edge
         * does not toggle the goal on and off.
         */
        private static final double SEARCH_RANGE = 16.0D;
        private static final double FOLLOW_RANGE = 22.0D;
        private static final double FORMATION_RADIUS = 6.0D;

        /**
         * progress is the position at the last repath check, stalledChecks counts consecutive
         * checks with too little movement, and failedPaths counts consecutive rejected moveTo
         * calls.
         */
        private final PathfinderMob guard;
        private Player player;
        private int repathTicks;
        private boolean watching;
        private long nextScan;
        private Vec3 progress;
        private int stalledChecks;
        private int failedPaths;

        /**
         * True from start until stop, for other code that asks whether this guard is currently
         * shadowing someone.
         */
        public boolean isWatching() {
            return watching;
        }

        /**
         * Watched range is (-5, -4]: -4.0 and -4.5 are watched, while -5.0 and -3.9 are not.
         */
        private static boolean shouldWatch(Player player) {
            double reputation = getReputation(player);
            return !player.isCreative()
                    && !player.isSpectator()
                    && reputation > -5.0
                    && reputation <= -4.0;
        }

        public WatchDistrustedPlayerGoal(PathfinderMob guard) {
            this.guard = guard;
            // Stagger scans so an entire squad does not synchronously search.
            this.nextScan = guard.level().getGameTime() + Math.floorMod(guard.getId(), 10);
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            long now = guard.level().getGameTime();
            // A guard with a target, a guard still waiting for its scan time, or a DwarfIdleMob
            // whose secondary AI check is not yet allowed skips the search.
            if (guard.getTarget() != null || now < nextScan
                    || (guard instanceof DwarfIdleMob dwarf
                    && !dwarf.canCheckSecondaryAi())) {
                return false;
            }
            // The next scan lands 10 to 19 ticks ahead, on a time where (time + id) is a multiple
            // of 10. With now 103 and id 5, floorMod(-108, 10) is 2, giving 115, and 115 + 5 =
            // 120.
            nextScan = now + 10L + Math.floorMod(-now - guard.getId(), 10);
            player = findPlayer(SEARCH_RANGE);
            return player != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Five stalled checks or three failed paths in a row end the goal, so a guard cannot
            // stay stuck indefinitely.
            return guard.getTarget() == null
                    && stalledChecks < 5
                    && failedPaths < 3
                    && player != null
                    && player.isAlive()
                    && !player.isRemoved()
                    && player.level() == guard.level()
                    && !player.isSpectator()
                    && shouldWatch(player)
                    && guard.distanceToSqr(player) < FOLLOW_RANGE * FOLLOW_RANGE;
        }

        @Override
        public void start() {
            // A zero counter makes the first tick issue a path immediately.
            repathTicks = 0;
            watching = true;
            progress = guard.position();
            stalledChecks = 0;
            failedPaths = 0;
        }

        @Override
        public void tick() {
            // Stagger turns so nearby guards do not snap in synchronized choreography.
            if ((guard.tickCount + guard.getId()) % 60 < 12) {
                guard.getLookControl().setLookAt(player, 45.0F, 45.0F);
            }

            // Distinct formation slots keep several guards from churning around
            // the exact same point.
            double angle = guard.getId() * 2.399963229728653D;
            double x = player.getX() + Math.cos(angle) * FORMATION_RADIUS;
            double z = player.getZ() + Math.sin(angle) * FORMATION_RADIUS;
            // Within 1.5 blocks of its slot (2.25 squared, measured at the player's height), the
            // guard stands still and its counters reset, so waiting in place never counts as
            // stalled.
            if (guard.distanceToSqr(x, player.getY(), z) <= 2.25D) {
                guard.getNavigation().stop();
                progress = guard.position();
                stalledChecks = 0;
                failedPaths = 0;
                return;
            }

            // The counter fires at zero and restarts at 20, so checks come 21 ticks apart. Ticks
            // that return early at the slot check do not count down.
            if (repathTicks-- <= 0) {
                // Pathfinding only runs every 20 ticks; looking stays responsive.
                repathTicks = 20;
                // A guard that cannot move at the moment is not counted as stalled.
                if (guard.isSleeping() || guard.isPassenger()
                        || guard.getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0) {
                    progress = guard.position();
                    stalledChecks = 0;
                    return;
                }

                // Movement under 0.5 blocks (0.25 squared) since the last check counts as a stall;
                // anything more resets the count.
                stalledChecks = guard.position().distanceToSqr(progress) < 0.25D
                        ? stalledChecks + 1
                        : 0;
                progress = guard.position();

                // Stop pathfinding once the guard keeps failing to make progress.
                if (stalledChecks >= 5) {
                    // No new path is requested, and canContinueToUse ends the goal at its next
                    // check.
                    return;
                }
                // moveTo returns false when no path can be built, which feeds failedPaths.
                boolean pathAccepted = guard.getNavigation()
                        .moveTo(x, player.getY(), z, 0.85D);
                failedPaths = pathAccepted ? 0 : failedPaths + 1;
            }
        }

        @Override
        public void stop() {
            if (stalledChecks >= 5 || failedPaths >= 3) {
                // After repeated stalls or failed paths, wait longer before scanning
                // again, offset per guard.
                nextScan = guard.level().getGameTime() + 100L + Math.floorMod(guard.getId(), 20);
            }
            // stalledChecks and failedPaths are left as they are here, and start resets them
            // before the next run.
            guard.getNavigation().stop();
            player = null;
            repathTicks = 0;
            watching = false;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this, the goal selector ticks the goal only every other tick, which would
            // halve the pace of the look window and repath counter.
            return true;
        }

        /**
         * The nearest match inside a box grown by searchRange sideways and 5 vertically is chosen.
         */
        private Player findPlayer(double searchRange) {
            return guard.level().getEntitiesOfClass(
                    Player.class,
                    guard.getBoundingBox().inflate(searchRange, 5.0D, searchRange),
                    candidate -> candidate.isAlive()
                            && !candidate.isSpectator()
                            && shouldWatch(candidate))
                    .stream()
                    .min(Comparator.comparingDouble(guard::distanceToSqr))
                    .orElse(null);
        }
    }

    /**
     * Per-mob gesture state, changed only by tickClientGesture: total length, head yaw relative to
     * body at the start, and ticks already played.
     */
    private static final class ClientGesture {

        private final int duration;
        private final float baseHeadYawOffset;
        private int elapsedTicks;

        private ClientGesture(int duration, float baseHeadYawOffset) {
            this.duration = duration;
            this.baseHeadYawOffset = baseHeadYawOffset;
        }
    }
}
