/*
 * Pairs two idle dwarves for a synchronized conversation animation. A Session stored in
 * socialSession on both dwarves is the shared state; it is created by canUse's nearby-partner
 * search or by requestDebugInteraction, and each dwarf's own copy of this goal marks itself ready
 * in start. Once both are ready, tick walks the initiator toward the partner until they stand
 * close, level and in view, then schedules the animation for both. validate runs first in every
 * tick and tears the session down through cancel, clearing both dwarves at once, when a config,
 * safety, sight, height, distance or timing rule fails.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;

/**
 * Goal that pairs two nearby idle dwarves for a short conversation animation.
 */
public final class DwarfSocialInteraction extends Goal {
    /**
     * Horizontal distances in blocks: talking begins within 2.75 and, once started, survives up to
     * 4.0 before validate cancels it.
     */
    public static final double TALK_START_DISTANCE = 2.75D;
    public static final double TALK_CONTINUE_DISTANCE = 4.0D;
    /**
     * Maximum height gap for starting to talk; the candidate search allows 0.5 more (1.25) so the
     * initiator can close the gap while walking.
     */
    private static final double START_HEIGHT_TOLERANCE = 0.75D;
    private static final double SEARCH_RADIUS = 5.0D;
    /**
     * Ticks a session may spend preparing before validate drops it.
     */
    private static final int PREPARATION_TIMEOUT = 160;
    /**
     * A failed search backs off 20 to 60 ticks inclusive: 20 plus nextInt(41).
     */
    private static final int RETRY_MIN_TICKS = 20;
    private static final int RETRY_MAX_TICKS = 60;

    private final DwarfIdleMob dwarf;

    public DwarfSocialInteraction(DwarfIdleMob dwarf) {
        this.dwarf = dwarf;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Ids of the supported interaction variants.
     */
    public static List<String> interactionIds() {
        return List.of("conversation");
    }

    /**
     * Result of a debug request that pairs two dwarves directly, bypassing the ordinary partner search
     * but keeping the same-level, busy, distance and line-of-sight checks.
     */
    public enum DebugResult { RESERVED, SAME_ENTITY, UNSUPPORTED, DIFFERENT_LEVEL, BUSY, DISTANCE, TERRAIN }

    /**
     * Pairs a as initiator and b as partner without consulting canStartSocialInteraction or
     * canAcceptSocialInteraction, returning the first failing check in order, so only one result
     * is reported even when several apply.
     */
    public static DebugResult requestDebugInteraction(DwarfIdleMob a, DwarfIdleMob b) {
        if (a == b) return DebugResult.SAME_ENTITY;
        if (!DwarfsTyrannyServerConfig.ENABLE_DWARF_SOCIAL_ANIMATIONS.get()
                || !DwarfsTyrannyServerConfig.ENABLE_DWARF_INTERACTIONS.get()
                || !a.supportsSocialInteraction()
                || !b.supportsSocialInteraction()) return DebugResult.UNSUPPORTED;
        if (a.level() != b.level() || a.level().isClientSide()) return DebugResult.DIFFERENT_LEVEL;
        if (a.socialSession != null || b.socialSession != null || !a.isSocialInteractionSafe() || !b.isSocialInteractionSafe()) return DebugResult.BUSY;
        // Y is zeroed so only horizontal distance counts; 25 is 5 squared, matching SEARCH_RADIUS.
        Vec3 delta = a.position().subtract(b.position()).multiply(1.0D, 0.0D, 1.0D);
        if (delta.lengthSqr() > 25.0D) return DebugResult.DISTANCE;
        if (Math.abs(a.getY() - b.getY()) > 1.25D || !a.getSensing().hasLineOfSight(b)) return DebugResult.TERRAIN;
        // Idle breaks and paths are stopped so neither dwarf wanders off before its goal picks the
        // session up through canUse.
        a.interruptIdleBreak();
        b.interruptIdleBreak();
        a.getNavigation().stop();
        b.getNavigation().stop();
        Session session = new Session(a, b);
        a.socialSession = session;
        b.socialSession = session;
        return DebugResult.RESERVED;
    }

    /**
     * Times are game ticks, and -1 means not yet set. The deadline falls 160 ticks after creation.
     * initiatorReady and partnerReady become true once each dwarf's own goal has started.
     */
    static final class Session {
        final DwarfIdleMob initiator;
        final DwarfIdleMob partner;
        final long deadline;
        boolean initiatorReady, partnerReady;
        long start = -1L, lastUpdate = -1L, readySince = -1L, unseenSince = -1L;
        long nextPathAttempt;
        /**
         * The deadline comes from the initiator's level clock: a session created at game time 1000
         * expires at 1160 unless the talk has started.
         */
        Session(DwarfIdleMob initiator, DwarfIdleMob partner) { this.initiator = initiator; this.partner = partner; this.deadline = initiator.level().getGameTime() + PREPARATION_TIMEOUT; }
    }

    @Override
    public boolean canUse() {
        if (!DwarfsTyrannyServerConfig.ENABLE_DWARF_SOCIAL_ANIMATIONS.get() || !DwarfsTyrannyServerConfig.ENABLE_DWARF_INTERACTIONS.get()) return false;
        // A dwarf already paired, by the other dwarf's search or by the debug path, joins its
        // session here instead of searching again.
        if (this.dwarf.socialSession != null) return this.dwarf.isSocialInteractionSafe();
        if (!this.dwarf.canStartSocialInteraction()) return false;
        // The box is inflated by 5 on every axis, then filtered to willing dwarves at most 1.25
        // blocks higher or lower and in line of sight.
        List<DwarfIdleMob> candidates = this.dwarf.level().getEntitiesOfClass(DwarfIdleMob.class,
                this.dwarf.getBoundingBox().inflate(SEARCH_RADIUS),
                other -> other != this.dwarf && other.canAcceptSocialInteraction()
                        && Math.abs(other.getY() - this.dwarf.getY()) <= START_HEIGHT_TOLERANCE + 0.5D
                        && this.dwarf.getSensing().hasLineOfSight(other));
        // Nearest first, so the closest eligible dwarf wins; box corners lie beyond 5 blocks
        // horizontally, which the check below trims to a 5-block circle.
        candidates.sort(Comparator.comparingDouble(this.dwarf::distanceToSqr));
        for (DwarfIdleMob other : candidates) {
            Vec3 delta = this.dwarf.position().subtract(other.position()).multiply(1.0D, 0.0D, 1.0D);
            if (delta.lengthSqr() > 25.0D) continue;
            this.dwarf.getNavigation().stop();
            other.getNavigation().stop();
            // Both dwarves get the session at once, so the partner's own goal sees it the next
            // time its canUse is evaluated.
            Session session = new Session(this.dwarf, other);
            this.dwarf.socialSession = session;
            other.socialSession = session;
            return true;
        }
        // No partner found; wait a random delay before searching again.
        this.dwarf.nextSocialAttempt = this.dwarf.level().getGameTime() + RETRY_MIN_TICKS
                + this.dwarf.getRandom().nextInt(RETRY_MAX_TICKS - RETRY_MIN_TICKS + 1);
        return false;
    }

    @Override
    public void start() {
        Session session = this.dwarf.socialSession;
        if (session == null) return;
        this.dwarf.getNavigation().stop();
        // The session becomes ready only after the start of both dwarves' goals has run.
        if (this.dwarf == session.initiator) session.initiatorReady = true; else session.partnerReady = true;
    }

    @Override
    public boolean canContinueToUse() { return this.dwarf.socialSession != null && this.dwarf.isSocialInteractionSafe(); }

    @Override
    public void tick() {
        validate(this.dwarf);
        Session session = this.dwarf.socialSession;
        if (session == null) return;
        long now = this.dwarf.level().getGameTime();
        // Both dwarves' goals tick the same session; lastUpdate lets only the first call in a game
        // tick do the work, so paths and rotations are not applied twice.
        if (session.lastUpdate == now) return;
        session.lastUpdate = now;
        if (!session.initiatorReady || !session.partnerReady) return;
        // Once the animation is scheduled, the pair only keep turning toward each other, at most
        // 30 degrees per tick.
        if (session.start >= 0L) {
            face(session.initiator, session.partner, 30.0F);
            face(session.partner, session.initiator, 30.0F);
            return;
        }
        // Only the initiator walks toward the partner; the partner just turns to face it.
        face(session.partner, session.initiator, 30.0F);
        double horizontal = horizontalDistanceSqr(session.initiator, session.partner);
        // Starting needs a horizontal distance of at most 2.75 (squared 7.5625), a height gap of
        // at most 0.75, both dwarves on the ground and a clear line of sight.
        boolean closeEnough = horizontal <= TALK_START_DISTANCE * TALK_START_DISTANCE
                && Math.abs(session.initiator.getY() - session.partner.getY()) <= START_HEIGHT_TOLERANCE
                && session.initiator.onGround() && session.partner.onGround()
                && session.initiator.getSensing().hasLineOfSight(session.partner);
        if (!closeEnough) {
            // Losing closeness resets the steady-ready timer; path requests are throttled to one
            // per 10 ticks so navigation is not recomputed every tick.
            session.readySince = -1L;
            if (now >= session.nextPathAttempt) {
                session.nextPathAttempt = now + 10L;
                session.initiator.getNavigation().moveTo(session.partner, 0.8D);
            }
            return;
        }
        session.initiator.getNavigation().stop();
        session.partner.getNavigation().stop();
        face(session.initiator, session.partner, 30.0F);
        // The pair must stay close for 8 consecutive ticks: with readySince 500 the check passes
        // at 508, and the animation is scheduled at 512, with both dwarves sharing that start time
        // and taking roles 1 and 2.
        if (session.readySince < 0L) session.readySince = now;
        if (now - session.readySince < 8L) return;
        session.start = now + 4L;
        session.initiator.beginSocialAnimation(session.start, 1);
        session.partner.beginSocialAnimation(session.start, 2);
        ModAdvancements.nearby(session.initiator.level(), session.initiator.blockPosition(), 16.0D, "a_living_city");
    }

    private static double horizontalDistanceSqr(DwarfIdleMob a, DwarfIdleMob b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private static float desiredYaw(DwarfIdleMob from, DwarfIdleMob to) {
        // atan2 gives the angle from +X toward +Z; subtracting 90 converts it to Minecraft yaw,
        // where 0 faces +Z, so a partner straight along +X yields -90.
        return (float) (Math.atan2(to.getZ() - from.getZ(), to.getX() - from.getX()) * (180.0D / Math.PI)) - 90.0F;
    }

    private static void face(DwarfIdleMob from, DwarfIdleMob to, float maxTurn) {
        // Turning is skipped when both stand at nearly the same spot, where the angle would be
        // meaningless.
        if (horizontalDistanceSqr(from, to) < 1.0E-4D) return;
        from.getLookControl().setLookAt(to, maxTurn, maxTurn);
        float targetYaw = desiredYaw(from, to);
        // Yaw, body and head all take the same value, stepping at most maxTurn degrees toward the
        // target the shortest way round; pitch is levelled.
        float yaw = Mth.approachDegrees(from.getYRot(), targetYaw, maxTurn);
        from.setYRot(yaw);
        from.setYBodyRot(yaw);
        from.setYHeadRot(yaw);
        from.setXRot(0.0F);
    }

    /**
     * Runs at the top of every goal tick and cancels the whole session for both dwarves when any
     * rule breaks.
     */
    static void validate(DwarfIdleMob dwarf) {
        Session session = dwarf.socialSession;
        if (session == null) return;
        long now = dwarf.level().getGameTime();
        boolean invalid = !DwarfsTyrannyServerConfig.ENABLE_DWARF_SOCIAL_ANIMATIONS.get()
                || !DwarfsTyrannyServerConfig.ENABLE_DWARF_INTERACTIONS.get()
                || session.initiator.socialSession != session || session.partner.socialSession != session
                || session.initiator.level() != session.partner.level()
                || !session.initiator.isSocialInteractionSafe() || !session.partner.isSocialInteractionSafe()
                || Math.abs(session.initiator.getY() - session.partner.getY()) > 1.5D;
        // Line of sight may be lost for up to 19 ticks: unseenSince records when it was first lost
        // and resets as soon as sight returns.
        if (session.initiator.getSensing().hasLineOfSight(session.partner)) session.unseenSince = -1L;
        else if (session.unseenSince < 0L) session.unseenSince = now;
        invalid |= session.unseenSince >= 0L && now - session.unseenSince >= 20L;
        // Before the talk starts the session lasts until the 160-tick deadline and tolerates 10
        // blocks apart (100 squared) while the initiator walks; after that it ends SOCIAL_DURATION
        // ticks after start, or when the pair drift beyond 4 blocks.
        if (session.start < 0L) {
            invalid |= now >= session.deadline
                    || horizontalDistanceSqr(session.initiator, session.partner) > 100.0D;
        } else {
            invalid |= now >= session.start + DwarfIdleMob.SOCIAL_DURATION
                    || horizontalDistanceSqr(session.initiator, session.partner) > TALK_CONTINUE_DISTANCE * TALK_CONTINUE_DISTANCE;
        }
        if (invalid) cancel(dwarf);
    }

    static void cancel(DwarfIdleMob dwarf) {
        Session session = dwarf.socialSession;
        if (session == null) return;
        // Both references are cleared first, so the other dwarf's goal ends through
        // canContinueToUse, and the cancel that its stop then calls returns early.
        session.initiator.socialSession = null;
        session.partner.socialSession = null;
        session.initiator.getNavigation().stop();
        session.partner.getNavigation().stop();
        session.initiator.finishSocialInteraction();
        session.partner.finishSocialInteraction();
    }

    @Override
    public void stop() { cancel(this.dwarf); }

    /**
     * Ticking every game tick keeps the 8-tick wait, the sight timer and the deadlines exact.
     */
    @Override
    public boolean requiresUpdateEveryTick() { return true; }
}
