/*
 * Runs at most one travelling patrol of a dwarf king and four guards in the overworld. It spawns
 * the patrol near a surface player, walks it to a rally point, halts there for a while, then leads
 * it away and despawns it. The server tick handler drives everything every 10 ticks. With an
 * active patrol it advances a three-phase state machine (ARRIVING, HALTING, LEAVING); otherwise it
 * purges leftover tagged dwarves and rolls spawn attempts once a cooldown has passed. All patrol
 * state lives in DwarfPatrolSavedData: member UUIDs, phase and timer, rally and exit points,
 * expiry, unloaded and leader-missing counters, and next attempt time. Members are looked up by
 * UUID each tick and must carry PATROL_TAG.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Holds only constants and static methods; every piece of mutable patrol state is read from and
 * written to DwarfPatrolSavedData, so each call starts from that data.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfPatrolManager {
    /**
     * Phase codes passed to DwarfPatrolSavedData.setPhase and compared with getPhase. Any other
     * value falls into the empty default branch of both switches, so such a patrol could then end
     * only by the unloaded timeout or hard expiry.
     */
    private static final int ARRIVING = 0;
    private static final int HALTING = 1;
    private static final int LEAVING = 2;

    /**
     * All work happens on ticks divisible by 10. Timers are decremented in 20-tick steps on whole
     * seconds, so every duration below has one-second resolution.
     */
    private static final int UPDATE_INTERVAL = 10;
    private static final int SECOND = 20;
    private static final long DAY = 24_000L;
    /**
     * The cooldown between patrols is 72000 to 144000 ticks, that is, 3 to 6 in-game days.
     */
    private static final long MIN_COOLDOWN = DAY * 3;
    private static final long MAX_COOLDOWN = DAY * 6;
    /**
     * Percent chance per roll; a lost roll delays the next one by a full DAY.
     */
    private static final int DAILY_SPAWN_CHANCE = 35;

    /**
     * 3600 ticks is three minutes. The arrival and leaving timeouts are both 3600, a halt lasts
     * 12000 to 14400, the hard lifetime is 36000 from spawn, the unloaded timeout is 2400 and the
     * leader-missing timeout is 100.
     */
    private static final int ARRIVAL_TIMEOUT = SECOND * 60 * 3;
    private static final int HALT_MIN = SECOND * 60 * 10;
    private static final int HALT_MAX = SECOND * 60 * 12;
    private static final int LEAVING_TIMEOUT = SECOND * 60 * 3;
    private static final int HARD_LIFETIME = SECOND * 60 * 30;
    private static final int UNLOADED_TIMEOUT = SECOND * 120;
    private static final int LEADER_MISSING_TIMEOUT = SECOND * 5;

    /**
     * Horizontal block distances: the arrival point is 48 to 72 blocks from the chosen player, the
     * rally point 18 to 30, and the exit point 64 to 80 from the departure origin.
     */
    private static final int SPAWN_MIN = 48;
    private static final int SPAWN_MAX = 72;
    private static final int RALLY_MIN = 18;
    private static final int RALLY_MAX = 30;
    private static final int EXIT_MIN = 64;
    private static final int EXIT_MAX = 80;

    /**
     * Squared distances so comparisons avoid square roots; 25.0 means within 5 blocks.
     * FORCED_DESPAWN_DISTANCE_SQR also limits which guards are ordered to attack.
     */
    private static final double ARRIVAL_REACHED_SQR = 25.0D;
    private static final double HALT_RADIUS_SQR = 10.0D * 10.0D;
    private static final double GUARD_FOLLOW_SQR = 5.0D * 5.0D;
    private static final double GUARD_HALT_FOLLOW_SQR = 8.0D * 8.0D;
    private static final double GUARD_MAX_COMBAT_SQR = 18.0D * 18.0D;
    private static final double DESPAWN_DISTANCE_SQR = 48.0D * 48.0D;
    private static final double FORCED_DESPAWN_DISTANCE_SQR = 32.0D * 32.0D;
    /**
     * Entity tag marking patrol members. It blocks their dimension travel, validates UUID lookups
     * and lets cleanup find members that the saved data no longer lists.
     */
    private static final String PATROL_TAG = "dwarfs_tyranny_patrol";

    private DwarfPatrolManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Always the overworld level, whatever dimensions players are in; patrol data and spawning
        // are tied to it.
        ServerLevel level = event.getServer().overworld();
        long gameTime = level.getGameTime();
        if (gameTime % UPDATE_INTERVAL != 0L) {
            return;
        }

        DwarfPatrolSavedData data = DwarfPatrolSavedData.get(level);
        // While a patrol is active, neither cleanup nor spawn attempts run, so the returned early
        // path is the only work done.
        if (data.isActive()) {
            tickPatrol(level, data, gameTime);
            return;
        }

        // Once per minute (1200 ticks, which is a multiple of 10 and so reachable here).
        if (gameTime % (SECOND * 60) == 0L) {
            cleanupStalePatrolEntities(level, data);
        }

        // Spawn scheduling advances only on whole seconds, with the config switch on and the
        // doMobSpawning game rule true; otherwise the stored attempt time is left untouched.
        if (!DwarfsTyrannyServerConfig.ENABLE_WANDERING_PATROLS.get()
                || gameTime % SECOND != 0L
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }

        // A negative stored time counts as unscheduled: the first eligible second only schedules a
        // full random cooldown and makes no attempt.
        if (data.getNextAttemptGameTime() < 0L) {
            data.setNextAttemptGameTime(gameTime + randomCooldown(level.getRandom()));
            return;
        }
        if (gameTime < data.getNextAttemptGameTime()) {
            return;
        }
        attemptPatrol(level, data, gameTime);
    }

    /**
     * Runs the same path as a scheduled attempt but ignores the cooldown; the 35 percent roll
     * still applies. Returns true only if a patrol is active afterwards. Each failure branch of
     * attemptPatrol still rewrites the next attempt time.
     */
    public static boolean forcePatrolAttempt(ServerLevel level) {
        DwarfPatrolSavedData data = DwarfPatrolSavedData.get(level);
        if (data.isActive() || !DwarfsTyrannyServerConfig.ENABLE_WANDERING_PATROLS.get()
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return false;
        }
        attemptPatrol(level, data, level.getGameTime());
        return data.isActive();
    }

    /**
     * Back-off on failure: with no surface player, MIN_COOLDOWN / 60 = 1200 ticks (one minute).
     * After a lost roll, one DAY. When spawning fails, DAY / 4 = 6000 ticks. On success
     * trySpawnPatrol leaves the next attempt time at 0 until finishPatrol sets a new cooldown.
     */
    private static void attemptPatrol(ServerLevel level, DwarfPatrolSavedData data, long gameTime) {
        ServerPlayer player = chooseSurfacePlayer(level);
        if (player == null) {
            data.setNextAttemptGameTime(gameTime + MIN_COOLDOWN / 60L);
            return;
        }

        if (level.getRandom().nextInt(100) >= DAILY_SPAWN_CHANCE) {
            data.setNextAttemptGameTime(gameTime + DAY);
            return;
        }

        if (!trySpawnPatrol(level, player, data, gameTime)) {
            data.setNextAttemptGameTime(gameTime + DAY / 4L);
        }
    }

    /**
     * Skips the roll, the cooldown and the game-rule check; the config switch is still checked
     * inside trySpawnPatrol. Only overworld players qualify, and nothing happens while a patrol is
     * active.
     */
    public static boolean forceSpawnPatrol(ServerPlayer player) {
        if (player == null || !player.level().dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        DwarfPatrolSavedData data = DwarfPatrolSavedData.get(level);
        return !data.isActive() && trySpawnPatrol(level, player, data, level.getGameTime());
    }

    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        // Cancels dimension travel for tagged members, so they stay in the overworld where
        // getLoadedKing and getLoadedGuards look them up.
        if (event.getEntity().getTags().contains(PATROL_TAG)) {
            event.setCanceled(true);
        }
    }

    private static void tickPatrol(ServerLevel level, DwarfPatrolSavedData data, long gameTime) {
        // Hard expiry is checked before anything else, so it ends the patrol even while members
        // are unloaded or busy.
        if (gameTime >= data.getHardExpiryGameTime()) {
            finishPatrol(level, data, gameTime);
            return;
        }

        // Both lookups return only entities currently loaded in this level and carrying the tag;
        // the king may be returned while dead.
        DwarfKingEntity king = getLoadedKing(level, data);
        List<DwarfGuardEntity> guards = getLoadedGuards(level, data);
        boolean anyLoaded = king != null || !guards.isEmpty();

        // If any member is busy with a colony alert, the whole tick is skipped. Phase, unloaded
        // and leader-missing timers freeze until it is free; only hard expiry still applies.
        if ((king != null && DwarfColonyAlertManager.isBusy(king))
                || guards.stream().anyMatch(DwarfColonyAlertManager::isBusy)) {
            return;
        }

        // On whole seconds, players within 16 blocks of each loaded member are offered the
        // advancement. The phase timer counts down only while some member is loaded. Otherwise
        // unloaded time accumulates, and at 2400 ticks (two minutes) the patrol ends.
        if (gameTime % SECOND == 0L) {
            if (king != null) {
                ModAdvancements.nearby(level, king.blockPosition(), 16.0D, "travelling_salesdwarves");
            }
            for (DwarfGuardEntity guard : guards) {
                ModAdvancements.nearby(level, guard.blockPosition(), 16.0D, "travelling_salesdwarves");
            }

            if (anyLoaded) {
                data.resetUnloadedTicks();
                data.reducePhaseTicks(SECOND);
            } else {
                data.addUnloadedTicks(SECOND);
                if (data.getUnloadedTicks() >= UNLOADED_TIMEOUT) {
                    finishPatrol(level, data, gameTime);
                    return;
                }
            }
        }

        if (!anyLoaded) {
            return;
        }

        // A dead king makes guards attack its last attacker, if valid, and starts departure from
        // where it fell. It is then treated as absent for the rest of the tick; no king is passed,
        // so nothing is done to its navigation.
        if (king != null && !king.isAlive()) {
            LivingEntity attacker = king.getLastHurtByMob();
            if (isValidDefenseTarget(attacker)) {
                orderGuardsToAttack(guards, attacker);
            }
            if (data.getPhase() != LEAVING) {
                beginDeparture(level, data, king.blockPosition(), null);
            }
            king = null;
        }

        if (king == null) {
            // Leader-missing time grows only while some guards are loaded. After 100 ticks (five
            // seconds) the patrol departs from the guards' average position; the counter resets
            // once the king is seen again.
            if (gameTime % SECOND == 0L && !guards.isEmpty()) {
                data.addLeaderMissingTicks(SECOND);
            }
            if (data.getLeaderMissingTicks() >= LEADER_MISSING_TIMEOUT && data.getPhase() != LEAVING) {
                beginDeparture(level, data, averageGuardPosition(guards), null);
            }
        } else {
            data.resetLeaderMissingTicks();
            defendKing(king, guards);
            // noLivingGuards is also true for an empty list, so a loaded king whose guards are all
            // unloaded starts departure as well.
            if (data.getPhase() != LEAVING && noLivingGuards(guards)) {
                beginDeparture(level, data, king.blockPosition(), king);
            }
            // The king gets its movement orders before the guards, which then follow wherever it
            // is heading; tickGuards still runs with a null king.
            tickKing(data, king);
        }
        tickGuards(data, king, guards);

        switch (data.getPhase()) {
            case ARRIVING -> {
                // After the dead-king branch above, a non-null king here is always alive. Without
                // one, only the arrival timeout moves the patrol on, straight to departure and
                // skipping the halt.
                if (king == null || !king.isAlive()) {
                    if (data.getPhaseTicksRemaining() <= 0) {
                        beginDeparture(level, data, averageGuardPosition(guards), null);
                    }
                } else if (distanceToSqr(king, data.getRallyPoint()) <= ARRIVAL_REACHED_SQR
                        || data.getPhaseTicksRemaining() <= 0) {
                    beginHalt(level, data, king);
                }
            }
            case HALTING -> {
                if (data.getPhaseTicksRemaining() <= 0) {
                    // Departure starts from the king if loaded, otherwise from the guards' average
                    // position.
                    beginDeparture(level, data,
                            king != null ? king.blockPosition() : averageGuardPosition(guards), king);
                }
            }
            case LEAVING -> tickLeaving(level, data, king, guards, gameTime);
            default -> {
            }
        }
    }

    private static void tickKing(DwarfPatrolSavedData data, DwarfKingEntity king) {
        // The patrol route never overrides the king while it fights a living target, panics or
        // rests.
        LivingEntity target = king.getTarget();
        if ((target != null && target.isAlive()) || king.isPanicking() || king.isResting()) {
            return;
        }

        int lastHurt = king.getLastHurtByMobTimestamp();
        // Recently hurt kings are also left alone for 80 of their own ticks; a timestamp of 0
        // counts as never hurt. Example: hurt at tickCount 500, at 560 the gap is 60, so this tick
        // is skipped.
        if (lastHurt > 0 && king.tickCount - lastHurt < 80) {
            return;
        }

        switch (data.getPhase()) {
            case ARRIVING -> {
                // Arriving kings are unrestricted and keep pathing until within 2.5 blocks of the
                // rally point.
                king.clearRestriction();
                moveTo(king, data.getRallyPoint(), 1.0D, 2.5D);
            }
            case HALTING -> {
                // While halting, the king is kept to a 10-block area around the rally point and
                // walked back whenever it is more than 10 blocks away (HALT_RADIUS_SQR is 100).
                king.restrictTo(data.getRallyPoint(), 10);
                if (distanceToSqr(king, data.getRallyPoint()) > HALT_RADIUS_SQR) {
                    moveTo(king, data.getRallyPoint(), 1.05D, 2.0D);
                }
            }
            case LEAVING -> {
                // While leaving, the restriction is cleared, and the king walks to the exit point
                // and stops re-pathing within 2.5 blocks.
                king.clearRestriction();
                moveTo(king, data.getExitPoint(), 1.05D, 2.5D);
            }
            default -> {
            }
        }
    }

    private static void tickGuards(DwarfPatrolSavedData data, DwarfKingEntity king, List<DwarfGuardEntity> guards) {
        for (DwarfGuardEntity guard : guards) {
            // Dead or resting guards receive no orders.
            if (!guard.isAlive() || guard.isResting()) {
                continue;
            }
            LivingEntity target = guard.getTarget();
            // Without a living king, guards act only while LEAVING and without a live target,
            // heading for the exit at 1.25 speed; in other phases they are left to their own
            // goals.
            if (king == null || !king.isAlive()) {
                if (data.getPhase() == LEAVING && (target == null || !target.isAlive())) {
                    moveTo(guard, data.getExitPoint(), 1.25D, 2.5D);
                }
                continue;
            }

            if (target != null && target.isAlive()) {
                // A guard keeps a live target only while within 18 blocks of the king; beyond that
                // the target is cleared so it regroups.
                if (guard.distanceToSqr(king) <= GUARD_MAX_COMBAT_SQR) {
                    continue;
                }
                guard.setTarget(null);
            }
            // A guard watching a player is also left in place, as long as it is within 18 blocks
            // of the king.
            if (guard.isWatchingPlayer() && guard.distanceToSqr(king) <= GUARD_MAX_COMBAT_SQR) {
                continue;
            }

            // Guards trail within 5 blocks while travelling and within 8 blocks during the halt.
            // Beyond that they path to the king at 1.2 speed, or at 1.45 when more than 14 blocks
            // away (squared distance over 196).
            double followDistance = data.getPhase() == HALTING ? GUARD_HALT_FOLLOW_SQR : GUARD_FOLLOW_SQR;
            double distance = guard.distanceToSqr(king);
            if (distance > followDistance) {
                guard.getNavigation().moveTo(king, distance > 14.0D * 14.0D ? 1.45D : 1.2D);
            } else {
                // Inside follow range, a guard whose path ends within 2 blocks of the king's block
                // (distSqr at most 4) is stopped. Its move control is also set to its own position
                // at zero speed, so it stops pressing into the king.
                BlockPos destination = guard.getNavigation().getTargetPos();
                if (destination != null && destination.distSqr(king.blockPosition()) <= 4.0D) {
                    guard.getNavigation().stop();
                    guard.getMoveControl().setWantedPosition(guard.getX(), guard.getY(), guard.getZ(), 0.0D);
                }
            }
        }
    }

    private static void defendKing(DwarfKingEntity king, List<DwarfGuardEntity> guards) {
        // Guards react only to hurts from a valid attacker within the king's last 100 ticks; a
        // timestamp of 0 or below means no hurt is recorded.
        LivingEntity attacker = king.getLastHurtByMob();
        if (!isValidDefenseTarget(attacker)) {
            return;
        }
        int timestamp = king.getLastHurtByMobTimestamp();
        if (timestamp <= 0 || king.tickCount - timestamp > 100) {
            return;
        }
        orderGuardsToAttack(guards, attacker);
    }

    private static void orderGuardsToAttack(List<DwarfGuardEntity> guards, LivingEntity target) {
        for (DwarfGuardEntity guard : guards) {
            // Only living guards within 32 blocks of the target are given it; farther guards keep
            // their current orders.
            if (guard.isAlive() && guard.distanceToSqr(target) <= FORCED_DESPAWN_DISTANCE_SQR) {
                guard.setTarget(target);
            }
        }
    }

    private static boolean isValidDefenseTarget(LivingEntity entity) {
        // Patrol dwarves never target each other, and players count as valid targets only when
        // DwarfReputationReaction marks them hostile.
        return entity != null
                && entity.isAlive()
                && !(entity instanceof DwarfGuardEntity)
                && !(entity instanceof DwarfKingEntity)
                && (!(entity instanceof Player player) || DwarfReputationReaction.isHostilePlayer(player));
    }

    private static void beginHalt(ServerLevel level, DwarfPatrolSavedData data, DwarfKingEntity king) {
        // The halt lasts 12000 plus nextInt(2401) ticks, so 12000 to 14400 inclusive. Navigation
        // is stopped so the king does not carry on along its arrival path.
        data.setPhase(HALTING, HALT_MIN + level.getRandom().nextInt(HALT_MAX - HALT_MIN + 1));
        king.getNavigation().stop();
        king.restrictTo(data.getRallyPoint(), 10);
    }

    private static void beginDeparture(ServerLevel level, DwarfPatrolSavedData data, BlockPos origin, DwarfKingEntity king) {
        // With no origin the rally point is used. The exit is chosen freshly each time departure
        // starts.
        BlockPos exit = findExitPoint(level, origin == null ? data.getRallyPoint() : origin);
        data.setExitPoint(exit);
        // The phase timer restarts at LEAVING_TIMEOUT, and tickLeaving measures elapsed leaving
        // time as LEAVING_TIMEOUT minus the remaining ticks.
        data.setPhase(LEAVING, LEAVING_TIMEOUT);
        if (king != null) {
            king.clearRestriction();
            king.getNavigation().stop();
        }
    }

    private static void tickLeaving(ServerLevel level, DwarfPatrolSavedData data, DwarfKingEntity king,
            List<DwarfGuardEntity> guards, long gameTime) {
        // If the king reaches its exit while a player is within 48 blocks, a new exit is picked
        // from its current position, so it keeps walking instead of idling in view.
        if (king != null && king.isAlive()
                && distanceToSqr(king, data.getExitPoint()) <= ARRIVAL_REACHED_SQR
                && isPlayerWithin(level, king, 48.0D)) {
            data.setExitPoint(findExitPoint(level, king.blockPosition()));
        }

        // After 200 ticks (10 seconds) of leaving, the patrol despawns once every living loaded
        // member is at least 48 blocks from all players. After the 3600-tick timeout the threshold
        // drops to 32 blocks. With no living loaded member neither branch fires, leaving the
        // unloaded timeout or hard expiry to end it.
        if (LEAVING_TIMEOUT - data.getPhaseTicksRemaining() >= 200
                && allMembersFarFromPlayers(level, king, guards, DESPAWN_DISTANCE_SQR)) {
            finishPatrol(level, data, gameTime);
        } else if (data.getPhaseTicksRemaining() <= 0
                && allMembersFarFromPlayers(level, king, guards, FORCED_DESPAWN_DISTANCE_SQR)) {
            finishPatrol(level, data, gameTime);
        }
    }

    private static boolean trySpawnPatrol(ServerLevel level, ServerPlayer player, DwarfPatrolSavedData data, long gameTime) {
        if (!DwarfsTyrannyServerConfig.ENABLE_WANDERING_PATROLS.get()) {
            return false;
        }
        // All positions are found before any entity is created, so a missing point costs nothing.
        // Exactly four guard spots are required.
        BlockPos spawnPoint = findArrivalPoint(level, player);
        if (spawnPoint == null) {
            return false;
        }
        BlockPos rallyPoint = findRallyPoint(level, player);
        if (rallyPoint == null) {
            return false;
        }
        List<BlockPos> guardPositions = findGuardSpawnPositions(level, spawnPoint);
        if (guardPositions.size() != 4) {
            return false;
        }

        DwarfKingEntity king = DwarfsTyrannyModEntities.DWARF_KING.get().create(level);
        if (king == null) {
            return false;
        }
        List<DwarfGuardEntity> guards = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            DwarfGuardEntity guard = DwarfsTyrannyModEntities.DWARF_GUARD.get().create(level);
            if (guard == null) {
                return false;
            }
            guards.add(guard);
        }

        // The patrol is recorded as active and tagged before any entity enters the world. If any
        // addFreshEntity fails, every created entity is discarded and the data cleared, so a
        // partial patrol is not kept.
        data.beginPatrol(king.getUUID(), guards.stream().map(Entity::getUUID).toList(),
                rallyPoint, ARRIVING, ARRIVAL_TIMEOUT, gameTime + HARD_LIFETIME);
        // Clears the schedule while the patrol runs; finishPatrol sets the next cooldown when it
        // ends.
        data.setNextAttemptGameTime(0L);

        king.addTag(PATROL_TAG);
        guards.forEach(guard -> guard.addTag(PATROL_TAG));

        boolean success = spawnMob(level, king, spawnPoint);
        if (success) {
            for (int i = 0; i < 4; i++) {
                if (!spawnMob(level, guards.get(i), guardPositions.get(i))) {
                    success = false;
                    break;
                }
            }
        }
        if (!success) {
            king.discard();
            guards.forEach(Entity::discard);
            data.clearActive();
            return false;
        }

        // Initial orders: the king heads for the rally point, and each guard paths to the king at
        // 1.2 speed.
        moveTo(king, rallyPoint, 1.0D, 2.5D);
        guards.forEach(guard -> guard.getNavigation().moveTo(king, 1.2D));
        return true;
    }

    private static boolean spawnMob(ServerLevel level, PathfinderMob mob, BlockPos pos) {
        // Places the mob at the block centre at floor height with a random yaw. It then runs
        // NeoForge's finalize-spawn hook as an EVENT spawn with no group data. The result is
        // whether the level accepted the entity.
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        return level.addFreshEntity(mob);
    }

    private static ServerPlayer chooseSurfacePlayer(ServerLevel level) {
        // Picks one player at random among living, non-spectator overworld players near the
        // surface; null when there are none.
        List<ServerPlayer> players = level.getPlayers(player -> player.isAlive()
                && !player.isSpectator()
                && isPlayerAtSurface(level, player));
        return players.isEmpty() ? null : players.get(level.getRandom().nextInt(players.size()));
    }

    private static boolean isPlayerAtSurface(ServerLevel level, ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        // Counts as surface when within 7 blocks vertically of the top motion-blocking non-leaf
        // height and the sky is visible above the head. Example: surface 64, player at Y 58,
        // difference 6, so accepted.
        return Math.abs(player.getY() - surfaceY) <= 7.0D && level.canSeeSky(pos.above());
    }

    private static BlockPos findArrivalPoint(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        // The first 20 of 32 tries spread over a 150-degree arc around the player's yaw plus 180
        // degrees; the last 12 may use any direction. Distance is 48 to 72 blocks.
        double behind = Math.toRadians(player.getYRot() + 180.0F);
        BlockPos fallback = null;
        for (int i = 0; i < 32; i++) {
            double angle = i < 20
                    ? behind + (random.nextDouble() - 0.5D) * Math.toRadians(150.0D)
                    : random.nextDouble() * Math.PI * 2.0D;
            int distance = SPAWN_MIN + random.nextInt(SPAWN_MAX - SPAWN_MIN + 1);
            BlockPos pos = surfacePosition(level, player.getBlockX() + (int) Math.round(Math.cos(angle) * distance),
                    player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance));
            // Spots that are unsafe or have any player within 32 blocks are rejected.
            if (!isSafeSurfacePosition(level, pos) || level.getNearestPlayer(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 32.0D, false) != null) {
                continue;
            }
            // The first acceptable spot is kept as a fallback. A spot that the ray test says the
            // player cannot see wins at once, so the fallback is used only when every acceptable
            // spot was in view. Null means no safe spot was found.
            if (fallback == null) {
                fallback = pos;
            }
            if (!hasDirectOpenView(level, player, pos)) {
                return pos;
            }
        }
        return fallback;
    }

    private static BlockPos findRallyPoint(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < 32; i++) {
            // Any direction at 18 to 30 blocks; the first safe spot wins, and null after 32 misses
            // cancels the spawn.
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int distance = RALLY_MIN + random.nextInt(RALLY_MAX - RALLY_MIN + 1);
            BlockPos pos = surfacePosition(level, player.getBlockX() + (int) Math.round(Math.cos(angle) * distance),
                    player.getBlockZ() + (int) Math.round(Math.sin(angle) * distance));
            if (isSafeSurfacePosition(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos findExitPoint(ServerLevel level, BlockPos origin) {
        RandomSource random = level.getRandom();
        ServerPlayer nearest = nearestPlayer(level, origin);
        // The base angle points from the nearest player through the origin, so the exit lies away
        // from that player; with no player a random direction is used.
        double baseAngle = nearest == null
                ? random.nextDouble() * Math.PI * 2.0D
                : Math.atan2(origin.getZ() - nearest.getZ(), origin.getX() - nearest.getX());

        for (int i = 0; i < 32; i++) {
            // The first 20 tries stay within plus or minus 45 degrees of the base angle, and the
            // last 12 use a full-circle spread. If all 32 are unsafe, the origin itself becomes
            // the exit.
            double spread = i < 20 ? 90.0D : 360.0D;
            double angle = baseAngle + (random.nextDouble() - 0.5D) * Math.toRadians(spread);
            int distance = EXIT_MIN + random.nextInt(EXIT_MAX - EXIT_MIN + 1);
            BlockPos pos = surfacePosition(level, origin.getX() + (int) Math.round(Math.cos(angle) * distance),
                    origin.getZ() + (int) Math.round(Math.sin(angle) * distance));
            if (isSafeSurfacePosition(level, pos)) {
                return pos;
            }
        }
        return origin;
    }

    private static List<BlockPos> findGuardSpawnPositions(ServerLevel level, BlockPos kingPos) {
        List<BlockPos> positions = new ArrayList<>(4);
        RandomSource random = level.getRandom();
        // Up to 80 tries to place four guards at offsets of -4 to 4 on each axis around the king's
        // spawn, never on the king's own column.
        for (int attempt = 0; attempt < 80 && positions.size() < 4; attempt++) {
            int dx = random.nextInt(9) - 4;
            int dz = random.nextInt(9) - 4;
            if (dx == 0 && dz == 0) {
                continue;
            }
            BlockPos pos = surfacePosition(level, kingPos.getX() + dx, kingPos.getZ() + dz);
            if (!isSafeSurfacePosition(level, pos)) {
                continue;
            }
            boolean valid = true;
            for (BlockPos existing : positions) {
                // Spots closer than squared distance 2 to an accepted one are rejected, so guards
                // never share a block or stand edge-adjacent at equal height; diagonal neighbours
                // (distSqr exactly 2) are allowed. Fewer than four results make the caller give
                // up.
                if (existing.distSqr(pos) < 2.0D) {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                positions.add(pos);
            }
        }
        return positions;
    }

    private static BlockPos surfacePosition(ServerLevel level, int x, int z) {
        // The heightmap gives the first Y above the highest motion-blocking non-leaf block, so the
        // result is a standing position whose ground is the block below.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static boolean isSafeSurfacePosition(ServerLevel level, BlockPos pos) {
        // Requires being inside the world border and having open sky above head height.
        if (!level.getWorldBorder().isWithinBounds(pos) || !level.canSeeSky(pos.above())) {
            return false;
        }
        BlockPos groundPos = pos.below();
        BlockState ground = level.getBlockState(groundPos);
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        // Ground must be dry and sturdy on top and not leaves, magma or cactus. Feet and head
        // blocks must be fluid-free, non-colliding and not powder snow; powder snow is checked by
        // name because it can have an empty collision shape.
        return level.getFluidState(groundPos).isEmpty()
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && !ground.is(BlockTags.LEAVES)
                && !ground.is(Blocks.MAGMA_BLOCK)
                && !ground.is(Blocks.CACTUS)
                && !feet.is(Blocks.POWDER_SNOW)
                && !head.is(Blocks.POWDER_SNOW)
                && ground.isFaceSturdy(level, groundPos, Direction.UP)
                && feet.getCollisionShape(level, pos).isEmpty()
                && head.getCollisionShape(level, pos.above()).isEmpty();
    }

    private static boolean hasDirectOpenView(ServerLevel level, ServerPlayer player, BlockPos target) {
        // The ray runs from the player's eyes to 0.9 blocks above the target's floor at its
        // centre.
        double dx = target.getX() + 0.5D - player.getX();
        double dy = target.getY() + 0.9D - player.getEyeY();
        double dz = target.getZ() + 0.5D - player.getZ();
        // Roughly one sample per block of distance, with both endpoints excluded. Example: a
        // 60-block ray samples t = 1/60 to 59/60. Any colliding block counts as blocking the view.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz)));
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            BlockPos sample = BlockPos.containing(player.getX() + dx * t,
                    player.getEyeY() + dy * t,
                    player.getZ() + dz * t);
            if (!level.getBlockState(sample).getCollisionShape(level, sample).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void moveTo(PathfinderMob mob, BlockPos target, double speed, double stopDistance) {
        // Skips re-issuing a path once within stopDistance. Example: 2.5 compares against 6.25.
        // Called every 10 ticks, it otherwise refreshes the path each time.
        if (distanceToSqr(mob, target) > stopDistance * stopDistance) {
            mob.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, speed);
        }
    }

    private static double distanceToSqr(Entity entity, BlockPos pos) {
        // Distance to the block's centre at floor height, matching where moveTo sends mobs.
        return entity.distanceToSqr(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
    }

    private static DwarfKingEntity getLoadedKing(ServerLevel level, DwarfPatrolSavedData data) {
        // Only loaded entities are found. The type and tag checks reject any other entity that
        // answers to the stored UUID.
        Entity entity = level.getEntity(data.getLeaderId());
        return entity instanceof DwarfKingEntity king && king.getTags().contains(PATROL_TAG) ? king : null;
    }

    private static List<DwarfGuardEntity> getLoadedGuards(ServerLevel level, DwarfPatrolSavedData data) {
        List<DwarfGuardEntity> guards = new ArrayList<>(4);
        for (UUID id : data.getGuardIds()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof DwarfGuardEntity guard && guard.getTags().contains(PATROL_TAG)) {
                guards.add(guard);
            }
        }
        return guards;
    }

    /**
     * True for an empty list as well as when every listed guard is dead.
     */
    private static boolean noLivingGuards(List<DwarfGuardEntity> guards) {
        for (DwarfGuardEntity guard : guards) {
            if (guard.isAlive()) {
                return false;
            }
        }
        return true;
    }

    private static BlockPos averageGuardPosition(List<DwarfGuardEntity> guards) {
        // An empty list yields BlockPos.ZERO.
        if (guards.isEmpty()) {
            return BlockPos.ZERO;
        }
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        int count = 0;
        for (DwarfGuardEntity guard : guards) {
            if (!guard.isRemoved()) {
                x += guard.getX();
                y += guard.getY();
                z += guard.getZ();
                count++;
            }
        }
        // Averages only guards not yet removed; if all are removed, the first guard's last
        // position is used.
        return count == 0 ? guards.get(0).blockPosition() : BlockPos.containing(x / count, y / count, z / count);
    }

    private static boolean allMembersFarFromPlayers(ServerLevel level, DwarfKingEntity king,
            List<DwarfGuardEntity> guards, double distanceSqr) {
        // The result is true only if at least one living member exists and every living member is
        // at least the given squared distance from all players.
        boolean found = false;
        if (king != null && king.isAlive()) {
            found = true;
            if (nearestPlayerDistanceSqr(level, king) < distanceSqr) {
                return false;
            }
        }
        for (DwarfGuardEntity guard : guards) {
            if (!guard.isAlive()) {
                continue;
            }
            found = true;
            if (nearestPlayerDistanceSqr(level, guard) < distanceSqr) {
                return false;
            }
        }
        return found;
    }

    private static double nearestPlayerDistanceSqr(ServerLevel level, Entity entity) {
        // Stays at Double.MAX_VALUE when there are no living non-spectator players, so any
        // threshold passes.
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator()) {
                best = Math.min(best, player.distanceToSqr(entity));
            }
        }
        return best;
    }

    private static boolean isPlayerWithin(ServerLevel level, Entity entity, double distance) {
        double distanceSqr = distance * distance;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator() && player.distanceToSqr(entity) <= distanceSqr) {
                return true;
            }
        }
        return false;
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, BlockPos pos) {
        // Null when no living non-spectator player is in the level; findExitPoint then picks a
        // random direction.
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            double distance = player.distanceToSqr(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
            if (distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * Ends the active patrol as if it had finished normally, including starting a fresh random
     * cooldown; returns false when none is active.
     */
    public static boolean despawnPatrol(ServerLevel level) {
        DwarfPatrolSavedData data = DwarfPatrolSavedData.get(level);
        if (!data.isActive()) {
            return false;
        }
        finishPatrol(level, data, level.getGameTime());
        return true;
    }

    private static void finishPatrol(ServerLevel level, DwarfPatrolSavedData data, long gameTime) {
        // Only loaded members can be discarded here. Unloaded ones keep their tag and are left for
        // cleanupStalePatrolEntities, which discards tagged dwarves that data.isMember rejects.
        Entity king = level.getEntity(data.getLeaderId());
        if (king != null) {
            king.discard();
        }
        for (UUID id : data.getGuardIds()) {
            Entity guard = level.getEntity(id);
            if (guard != null) {
                guard.discard();
            }
        }
        data.clearActive();
        data.setNextAttemptGameTime(gameTime + randomCooldown(level.getRandom()));
    }

    private static void cleanupStalePatrolEntities(ServerLevel level, DwarfPatrolSavedData data) {
        // Scans every loaded entity; it runs once a minute and only while no patrol is active.
        for (Entity entity : level.getAllEntities()) {
            if ((entity instanceof DwarfKingEntity || entity instanceof DwarfGuardEntity)
                    && entity.getTags().contains(PATROL_TAG)
                    && !data.isMember(entity.getUUID())) {
                entity.discard();
            }
        }
    }

    private static long randomCooldown(RandomSource random) {
        // nextInt(72001) added to 72000 gives 72000 to 144000 ticks inclusive.
        return MIN_COOLDOWN + random.nextInt((int) (MAX_COOLDOWN - MIN_COOLDOWN + 1L));
    }
}
