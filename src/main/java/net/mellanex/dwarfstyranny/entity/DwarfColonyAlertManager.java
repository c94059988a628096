/*
 * Coordinates colony alarms for dwarves around a colony drum. A non-guard, non-king dwarf that
 * spots a hostile player, or one picked by a command, becomes a messenger, walks to the drum and
 * strikes it three times, which raises a colony-wide alert. State lives in a static map from
 * server level to drum position to a Colony record, shared by every dwarf of that colony and by
 * the command helpers. AlertGoal's prepare step detects threats and handles busy changes; its tick
 * either drives the messenger to the drum or sends other dwarves to shelter, while AlertTargetGoal
 * points dwarves at the threat once the alert is up. A level tick hook ends alarms whose threat,
 * drum, chunk, messenger or timers lapse, and prunes calm records after their cooldown.
 */
package net.mellanex.dwarfstyranny.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.mellanex.dwarfstyranny.DwarfsTyrannyServerConfig;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.entity.ColonyDrumBlockEntity;
import net.mellanex.dwarfstyranny.command.CommandSupport;
import net.mellanex.dwarfstyranny.entity.ai.DwarfVillageRestrictionHandler;
import net.mellanex.dwarfstyranny.entity.ai.DwarfWorkplaceStrollGoal;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class DwarfColonyAlertManager {
    /**
     * Weak keys let a level's colony records go once the level is no longer referenced; inner keys
     * are drum positions as returned by DwarfVillageRestrictionHandler.getColony.
     */
    private static final Map<ServerLevel, Map<BlockPos, Colony>> COLONIES = new WeakHashMap<>();

    private DwarfColonyAlertManager() {
    }

    /**
     * Null on the client, before this level has any records, or when the mob has no home drum.
     */
    private static Colony colony(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) return null;
        Map<BlockPos, Colony> map = COLONIES.get(level);
        BlockPos home = DwarfVillageRestrictionHandler.getColony(mob);
        return map == null || home == null ? null : map.get(home);
    }

    /**
     * Returns the report only during ALERT, for the recorded threat, when the mob may target it
     * and the report is at most 200 ticks old; e.g. a report at tick 1000 is returned through tick
     * 1200 and null from 1201.
     */
    public static Vec3 getAlertPosition(Mob mob, LivingEntity target) {
        Colony colony = colony(mob);
        return !DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get() || colony == null || colony.phase != Phase.ALERT || target == null || !target.getUUID().equals(colony.threat) || !allowsTarget(mob, target) || mob.level().getGameTime() - colony.reportedAt > 200 ? null : colony.reportedPosition;
    }

    /**
     * Busy covers a returning dwarf, everyone during ALERT, only the messenger during
     * ALARM_PENDING, and a tail after an alert ends. The tail is 20 ticks plus the UUID hash mod
     * 60, so dwarves release over 20 to 79 ticks; e.g. a hash mod 60 of 15 keeps the dwarf busy
     * until endedAt + 35.
     */
    public static boolean isBusy(Mob mob) {
        if (!DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get()) return false;
        if (mob instanceof DwarfIdleMob dwarf && dwarf.isReturningFromColonyAlert()) return true;
        Colony colony = colony(mob);
        return colony != null && (colony.phase == Phase.ALERT || colony.phase == Phase.ALARM_PENDING && mob.getUUID().equals(colony.messenger) || colony.endedAt > 0L && mob.level().getGameTime() < colony.endedAt + 20L + Math.floorMod(mob.getUUID().hashCode(), 60));
    }

    /**
     * A player stays a valid threat while alive, in the world, not in creative or spectator, and
     * either a command window is still open or their reputation makes them hostile.
     */
    private static boolean threat(Colony colony, Player player) {
        return player != null && player.isAlive() && !player.isRemoved() && !player.isCreative() && !player.isSpectator() && (colony.commandUntil > player.level().getGameTime() || hostile(player));
    }

    /**
     * Ticks left count to commandUntil when a command set it, else to the alarm deadline, floored
     * at zero; once finish zeroes commandUntil the deadline is used instead.
     */
    public static Component commandInfo(ServerLevel level, BlockPos home) {
        Map<BlockPos, Colony> map = COLONIES.get(level);
        Colony colony = map == null ? null : map.get(home);
        return Component.translatable("command.dwarfs_tyranny.city.alert_info", CommandSupport.state(colony == null ? "calm" : colony.phase), colony == null || colony.threat == null ? "-" : colony.threat.toString(), colony == null ? 0L : Math.max(0L, (colony.commandUntil > 0 ? colony.commandUntil : colony.deadline) - level.getGameTime()));
    }

    /**
     * Starts an alarm on command from CALM only, without checking the colony's cooldown, against a
     * player within 64 blocks of the drum (4096 is 64 squared). With drum set, a dwarf that can
     * reach the drum must be found or false is returned, though an empty record may remain;
     * without it the colony jumps straight to ALERT.
     */
    public static boolean commandAlert(ServerLevel level, BlockPos home, Player player, boolean drum) {
        if (!DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get() || player.level() != level || !player.isAlive() || player.isCreative() || player.isSpectator() || distanceSqr(player, home) > 4096.0 || !level.hasChunkAt(home) || !(level.getBlockEntity(home) instanceof ColonyDrumBlockEntity)) return false;
        Colony colony = COLONIES.computeIfAbsent(level, dim -> new HashMap<>()).computeIfAbsent(home, pos -> new Colony());
        if (colony.phase != Phase.CALM) return false;
        AlertGoal messenger = null;
        if (drum) {
            // Pick a civilian of this colony that can reach the drum to sound the alarm.
            for (DwarfIdleMob dwarf : level.getEntitiesOfClass(DwarfIdleMob.class, new AABB(home).inflate(64.0), mob -> home.equals(DwarfVillageRestrictionHandler.getColony(mob)) && !(mob instanceof DwarfGuardEntity) && !(mob instanceof DwarfKingEntity))) {
                // Only the dwarf's AlertGoal qualifies, when it can act and the dwarf has no
                // target; the first dwarf with a reachable drum path wins.
                for (WrappedGoal wrapped : dwarf.goalSelector.getAvailableGoals()) {
                    if (!(wrapped.getGoal() instanceof AlertGoal goal) || !goal.available() || dwarf.getTarget() != null) continue;
                    Path path = createDrumPath(dwarf, home);
                    if (path != null && path.canReach()) {
                        messenger = goal;
                        break;
                    }
                }
                if (messenger != null) break;
            }
            if (messenger == null) return false;
        }
        colony.threat = player.getUUID();
        colony.reportedPosition = player.position();
        colony.reportedAt = level.getGameTime();
        // The command grants 1200 ticks in which the player counts as a threat whatever their
        // reputation, and 400 ticks for a messenger to finish; endedAt is cleared so no post-alert
        // tail overlaps the new alarm.
        colony.commandUntil = level.getGameTime() + 1200L;
        colony.deadline = level.getGameTime() + 400L;
        colony.endedAt = 0L;
        colony.awaySince = -1L;
        colony.phase = drum ? Phase.ALARM_PENDING : Phase.ALERT;
        // Primes the chosen messenger like prepare() does for a dwarf that spots a threat itself:
        // 6 ticks looking at the player, an immediate first strike, and stall tracking from its
        // current position.
        if (messenger != null) {
            colony.messenger = messenger.dwarf.getUUID();
            messenger.state = colony;
            messenger.home = home;
            messenger.strikes = 0;
            messenger.noticeUntil = level.getGameTime() + 6L;
            messenger.nextStrike = 0L;
            messenger.progress = messenger.dwarf.position();
            messenger.progressAt = level.getGameTime();
        }
        return true;
    }

    public static void commandClear(ServerLevel level, BlockPos home) {
        Map<BlockPos, Colony> map = COLONIES.get(level);
        // Ends any phase through finish, which also starts a cooldown.
        if (map != null && map.containsKey(home)) finish(map.get(home), level.getGameTime());
    }

    private static boolean hostile(Player player) {
        // Reputation of -5 or lower marks a player hostile; -5.0 counts, -4.9 does not.
        return player != null && player.isAlive() && !player.isRemoved() && !player.isCreative() && !player.isSpectator() && DwarfReputationReaction.getReputation(player) <= -5.0;
    }

    private static double distanceSqr(LivingEntity entity, BlockPos pos) {
        return entity.distanceToSqr(Vec3.atCenterOf(pos));
    }

    /**
     * Needs a standing point within 3 blocks of the drum centre and a collider ray from eye height
     * there whose first hit is the drum block, so any block in between rules the spot out.
     */
    private static boolean canStrikeDrum(DwarfIdleMob dwarf, BlockPos home, Vec3 stand) {
        return stand.distanceToSqr(Vec3.atCenterOf(home)) <= 9.0 && dwarf.level().clip(new ClipContext(stand.add(0.0, dwarf.getEyeHeight(), 0.0), Vec3.atCenterOf(home), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dwarf)).getBlockPos().equals(home);
    }

    // Paths to any free standing spot around the drum from which it can be struck.
    private static Path createDrumPath(DwarfIdleMob dwarf, BlockPos home) {
        Set<BlockPos> goals = new HashSet<>();
        // Candidates span x and z -2..2 and y -2..3 around the drum, 150 blocks; each is tested at
        // its floor height with the dwarf's box moved there, so goals are spots the dwarf fits
        // into and can strike from.
        for (BlockPos candidate : BlockPos.betweenClosed(home.offset(-2, -2, -2), home.offset(2, 3, 2))) {
            if (!dwarf.level().hasChunkAt(candidate)) continue;
            Vec3 stand = new Vec3(candidate.getX() + 0.5, WalkNodeEvaluator.getFloorLevel(dwarf.level(), candidate), candidate.getZ() + 0.5);
            if (dwarf.level().noCollision(dwarf, dwarf.getBoundingBox().move(stand.subtract(dwarf.position()))) && canStrikeDrum(dwarf, home, stand)) goals.add(candidate.immutable());
        }
        // Accuracy 0 asks for an end on one of the goal blocks; callers treat a null or
        // unreachable result as no route to the drum.
        Path path = dwarf.getNavigation().createPath(goals, 0);
        // A reachable path ending off every goal is not accepted as is: stopping navigation drops
        // its current path and the path is requested once more, and that second result is returned
        // whatever it is.
        if (path != null && path.canReach() && !goals.contains(path.getEndNode().asBlockPos())) {
            dwarf.getNavigation().stop();
            path = dwarf.getNavigation().createPath(goals, 0);
        }
        return path;
    }

    /**
     * The player list is rescanned at most every 5 ticks into the colony's shared nearbyThreats;
     * each calling dwarf then picks the closest listed player within 16 blocks of itself that is
     * still within 64 blocks of the drum, hostile and in sight. Stamping lastDetection keeps a
     * calm record from being pruned for 200 ticks.
     */
    private static Player detectThreat(ServerLevel level, BlockPos home, Colony colony, DwarfIdleMob dwarf, long time) {
        colony.lastDetection = time;
        if (time >= colony.nextPlayerScan) {
            colony.nextPlayerScan = time + 5L;
            colony.nearbyThreats.clear();
            for (Player candidate : level.players()) if (distanceSqr(candidate, home) <= 4096.0 && hostile(candidate)) colony.nearbyThreats.add(candidate.getUUID());
        }
        Player result = null;
        // Starts at the 16-block limit (256 squared); <= lets a later player at equal distance
        // replace an earlier one.
        double best = 256.0;
        for (UUID id : colony.nearbyThreats) {
            Player candidate = level.getPlayerByUUID(id);
            if (candidate == null) continue;
            double squared = dwarf.distanceToSqr(candidate);
            if (squared <= best && distanceSqr(candidate, home) <= 4096.0 && hostile(candidate) && dwarf.getSensing().hasLineOfSight(candidate)) {
                result = candidate;
                best = squared;
            }
        }
        return result;
    }

    /**
     * True only inside a command-started alert's 1200-tick window, for the recorded threat, when
     * allowsTarget agrees.
     */
    public static boolean isCommandThreat(Mob mob, LivingEntity entity) {
        if (entity == null || !DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get()) return false;
        Colony colony = colony(mob);
        return colony != null && colony.phase == Phase.ALERT && colony.commandUntil > mob.level().getGameTime() && entity.getUUID().equals(colony.threat) && allowsTarget(mob, entity);
    }

    /**
     * Null entities and mobs without a colony record or home are unrestricted, and with alerts
     * disabled only the peaceful rule applies. Guards never target players on peaceful. A busy
     * king may hit only entities within 8 blocks of itself while both stay within 64 blocks of the
     * drum.
     */
    public static boolean allowsTarget(Mob mob, LivingEntity entity) {
        if (entity == null) return true;
        if (mob instanceof DwarfGuardEntity && entity instanceof Player && mob.level().getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get()) return true;
        Colony colony = colony(mob);
        BlockPos home = DwarfVillageRestrictionHandler.getColony(mob);
        if (colony == null || home == null) return true;
        if (mob instanceof DwarfKingEntity && isBusy(mob)) return mob.distanceToSqr(entity) <= 64.0 && distanceSqr(entity, home) <= 4096.0 && distanceSqr(mob, home) <= 4096.0;
        // Since && binds tighter than ||, this passes non-guards, entities other than the threat,
        // and colonies neither alerting nor having ended an alert; endedAt is cleared only when a
        // new alarm starts, so guards stay restricted on the former threat afterwards.
        if (!(mob instanceof DwarfGuardEntity) || colony.phase != Phase.ALERT && colony.endedAt <= 0L || !entity.getUUID().equals(colony.threat)) return true;
        // The threat must still be valid, within 96 blocks of the drum (9216) with the guard
        // within 100 (10000); a non-player threat fails since threat() rejects null.
        return threat(colony, entity instanceof Player player ? player : null) && distanceSqr(entity, home) <= 9216.0 && distanceSqr(mob, home) <= 10000.0;
    }

    /**
     * Both halves, a civilian fleeing and a guard targeting, must happen during one ALERT against
     * a hostile player; finish clears both flags.
     */
    private static void advancementReaction(Colony colony, Player player, boolean civilian) {
        if (colony.phase != Phase.ALERT || !hostile(player)) return;
        if (civilian) colony.advancementCivilianFled = true; else colony.advancementGuardHostile = true;
        if (colony.advancementCivilianFled && colony.advancementGuardHostile) ModAdvancements.award(player, "everybody_hates_you");
    }

    /**
     * Returns any phase to CALM. A finished alert gets a 600-tick cooldown and stamps endedAt for
     * isBusy's tail; an abandoned alarm gets 100 ticks and leaves endedAt alone. Threat and
     * reported position are kept, and allowsTarget and commandInfo still read the threat.
     */
    private static void finish(Colony colony, long time) {
        boolean wasAlert = colony.phase == Phase.ALERT;
        colony.phase = Phase.CALM;
        colony.advancementCivilianFled = false;
        colony.advancementGuardHostile = false;
        colony.commandUntil = 0L;
        colony.messenger = null;
        // E.g. an alert ending at tick 5000 blocks detection until 5600 and stamps endedAt 5000; a
        // pending alarm ending then allows detection from 5100.
        colony.cooldown = time + (wasAlert ? 600 : 100);
        if (wasAlert) colony.endedAt = time;
        colony.awaySince = -1L;
    }

    @SubscribeEvent
    public static void tickLevel(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Map<BlockPos, Colony> colonies = COLONIES.get(level);
        if (colonies == null) return;
        long now = level.getGameTime();
        colonies.entrySet().removeIf(entry -> {
            Colony colony = entry.getValue();
            BlockPos home = entry.getKey();
            if (colony.phase == Phase.CALM) return now >= colony.cooldown && now - colony.lastDetection >= 200L;
            Player threat = level.getPlayerByUUID(colony.threat);
            // Any active phase ends when alerts are disabled, the threat is no longer valid or not
            // in this level, a command window has expired, the drum's chunk is unloaded or the
            // drum block entity is gone.
            if (!DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get() || !threat(colony, threat) || colony.commandUntil > 0L && now >= colony.commandUntil || !level.hasChunkAt(home) || !(level.getBlockEntity(home) instanceof ColonyDrumBlockEntity)) {
                finish(colony, now);
                return false;
            }
            // A pending alarm also needs a live messenger still of this colony, the 400-tick
            // deadline not yet reached, and the threat within 64 blocks of the drum.
            if (colony.phase == Phase.ALARM_PENDING) {
                Entity messenger = level.getEntity(colony.messenger);
                if (!(messenger instanceof DwarfIdleMob dwarf) || !dwarf.isAlive() || now >= colony.deadline || distanceSqr(threat, home) > 4096.0 || !home.equals(DwarfVillageRestrictionHandler.getColony(dwarf))) finish(colony, now);
            } else if (distanceSqr(threat, home) > 9216.0) {
                if (colony.awaySince < 0L) colony.awaySince = now;
                if (now - colony.awaySince >= 100L) finish(colony, now);
            } else colony.awaySince = -1L;
            return false;
        });
    }

    /**
     * CALM allows detection after cooldown, ALARM_PENDING means a messenger is heading to the
     * drum, ALERT is the colony-wide response.
     */
    private enum Phase {CALM, ALARM_PENDING, ALERT}

    /**
     * One mutable record per drum, shared by all dwarves of that colony; times are game ticks.
     * awaySince of -1 means the threat is within 96 blocks, endedAt of 0 means no alert has ended
     * since the last alarm began, and commandUntil of 0 means no command window.
     */
    private static final class Colony {
        Phase phase = Phase.CALM;
        UUID messenger, threat;
        Vec3 reportedPosition;
        long reportedAt, deadline, commandUntil, cooldown, awaySince = -1L, endedAt, nextPlayerScan, lastDetection;
        final List<UUID> nearbyThreats = new ArrayList<>();
        boolean advancementCivilianFled, advancementGuardHostile;
    }

    /**
     * Movement side of the alarm for every dwarf. prepare() is not part of the Goal lifecycle, so
     * its owner has to call it; it refreshes the colony link, runs detection and reacts to busy
     * changes, after which canUse runs the goal while the dwarf is busy and has no target.
     */
    public static final class AlertGoal extends Goal {
        private final DwarfIdleMob dwarf;
        private final boolean guard, king;
        private Colony state;
        private BlockPos home;
        /**
         * Current flee destination; progress and progressAt hold the last point where the dwarf
         * had moved a block, for stall checks.
         */
        private Vec3 shelter;
        private Vec3 progress;
        private long nextDetection;
        /**
         * Tick gates: nextPath throttles repathing, noticeUntil ends the messenger's look at the
         * threat, nextStrike spaces drum hits, homeRetryAt pauses home sheltering after a stall,
         * returnUntil bounds a guard's return.
         */
        private long nextPath, progressAt, noticeUntil, nextStrike, homeRetryAt, returnUntil;
        private int strikes;
        private boolean engaged, wasAlert;

        public AlertGoal(DwarfIdleMob dwarf) {
            this.dwarf = dwarf;
            // Offsets the first detection by entity id mod 5 so dwarves created together spread
            // their scans.
            nextDetection = dwarf.level().getGameTime() + Math.floorMod(dwarf.getId(), 5);
            guard = dwarf instanceof DwarfGuardEntity;
            king = dwarf instanceof DwarfKingEntity;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * A dead, AI-less, sleeping, riding, leashed or burning dwarf can neither detect nor carry
         * the alarm.
         */
        private boolean available() {
            return dwarf.isAlive() && !dwarf.isNoAi() && !dwarf.isSleeping() && !dwarf.isPassenger() && !dwarf.isLeashed() && !dwarf.isOnFire();
        }

        private boolean messenger() {
            return state != null && state.phase == Phase.ALARM_PENDING && dwarf.getUUID().equals(state.messenger);
        }

        /**
         * A guard counts as returning for up to 400 ticks after the alert it saw ends, while more
         * than 3 blocks from the drum.
         */
        public boolean isReturning() {
            return guard && home != null && dwarf.level().getGameTime() < returnUntil && distanceSqr(dwarf, home) > 9.0;
        }

        public void prepare() {
            if (!(dwarf.level() instanceof ServerLevel level)) return;
            // With alerts disabled the goal drops its colony link and, if it was engaged, stops
            // moving and lets go of the threat.
            if (!DwarfsTyrannyServerConfig.ENABLE_DRUM_ALERTS.get()) {
                if (engaged) {
                    dwarf.getNavigation().stop();
                    if (guard && state != null && dwarf.getTarget() != null && dwarf.getTarget().getUUID().equals(state.threat))
                        dwarf.setTarget(null);
                }
                engaged = false;
                wasAlert = false;
                returnUntil = 0L;
                state = null;
                home = null;
                return;
            }
            long time = level.getGameTime();
            home = DwarfVillageRestrictionHandler.getColony(dwarf);
            state = colony(dwarf);
            boolean alert = state != null && state.phase == Phase.ALERT;
            // A guard seeing the alert drop since its last call starts its 400-tick return window.
            if (guard && wasAlert && !alert) returnUntil = time + 400L;
            wasAlert = alert;
            // Only non-guard, non-king dwarves detect, every 5 to 7 ticks, while free and their
            // colony has no record yet or is calm past cooldown.
            if (!guard && !king && available() && dwarf.getTarget() == null && home != null && time >= nextDetection && (state == null || state.phase == Phase.CALM && time >= state.cooldown)) {
                nextDetection = time + 5L + Math.floorMod(dwarf.getId(), 3);
                if (distanceSqr(dwarf, home) <= 4096.0 && level.hasChunkAt(home) && level.getBlockEntity(home) instanceof ColonyDrumBlockEntity) {
                    state = COLONIES.computeIfAbsent(level, dim -> new HashMap<>()).computeIfAbsent(home, pos -> new Colony());
                    Player threat = detectThreat(level, home, state, dwarf, time);
                    // The spotter becomes the messenger only if the drum is reachable; otherwise
                    // the colony waits 5 ticks and this dwarf 40, so others may try sooner.
                    if (threat != null) {
                        Path path = createDrumPath(dwarf, home);
                        if (path != null && path.canReach()) {
                            state.phase = Phase.ALARM_PENDING;
                            state.endedAt = 0L;
                            state.messenger = dwarf.getUUID();
                            state.threat = threat.getUUID();
                            state.reportedPosition = threat.position();
                            state.reportedAt = time;
                            state.deadline = time + 400L;
                            noticeUntil = time + 6L;
                            nextStrike = 0L;
                            strikes = 0;
                            progress = dwarf.position();
                            progressAt = time;
                        } else {
                            state.cooldown = time + 5L;
                            nextDetection = time + 40L;
                        }
                    }
                }
            }
            // A messenger that becomes unavailable or picks up a target abandons the alarm with
            // the short cooldown.
            if (messenger() && (!available() || dwarf.getTarget() != null)) finish(state, time);
            boolean busy = isBusy(dwarf);
            // On becoming busy the dwarf leaves its idle break and GUI movement lock, stops, and
            // forgets any shelter so a fresh one is chosen.
            if (busy && !engaged) {
                dwarf.interruptIdleBreak();
                DwarfGuiMovementLock.closeForAlert(dwarf);
                dwarf.getNavigation().stop();
                shelter = null;
                homeRetryAt = nextPath = 0L;
            }
            // On becoming calm a guard releases the threat if it was still chasing it.
            if (!busy && engaged) {
                dwarf.getNavigation().stop();
                if (guard && state != null && dwarf.getTarget() != null && dwarf.getTarget().getUUID().equals(state.threat))
                    dwarf.setTarget(null);
            }
            engaged = busy;
            // Any target allowsTarget now rejects is dropped, e.g. a guard's player target on
            // peaceful.
            if (dwarf.getTarget() != null && !allowsTarget(dwarf, dwarf.getTarget())) {
                dwarf.setTarget(null);
                dwarf.getNavigation().stop();
            }
        }

        @Override
        public boolean canUse() {
            // Yields whenever the dwarf has a target, so combat takes over once AlertTargetGoal
            // assigns the threat; a king mid-smash is left alone.
            if (!available() || !isBusy(dwarf)) return false;
            if (guard) return dwarf.getTarget() == null;
            if (king) return dwarf.getTarget() == null && !((DwarfKingEntity) dwarf).isSmashing();
            return dwarf.getTarget() == null;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            dwarf.getNavigation().stop();
            // Zero makes the first tick path at once.
            nextPath = 0L;
        }

        @Override
        public void stop() {
            dwarf.getNavigation().stop();
            // Leaving the goal while carrying the alarm cancels it, as nobody else is set to
            // strike the drum.
            if (messenger()) finish(state, dwarf.level().getGameTime());
        }

        @Override
        public void tick() {
            // Nothing happens until prepare has linked a home and colony record.
            if (home == null || state == null) return;
            if (messenger()) {
                tickMessenger();
            } else {
                tickShelter();
            }
        }

        /**
         * Faces the threat for 6 ticks, then faces the drum and walks to a strike spot, repathing
         * every 20 ticks at speed 1.5. The alarm is abandoned if the threat turns invalid or
         * leaves 64 blocks, the drum is gone, a path fails, or the dwarf moves under a block in 80
         * ticks.
         */
        private void tickMessenger() {
            long time = dwarf.level().getGameTime();
            Player threat = dwarf.level().getPlayerByUUID(state.threat);
            if (!DwarfColonyAlertManager.threat(state, threat) || distanceSqr(threat, home) > 4096.0 || !(dwarf.level().getBlockEntity(home) instanceof ColonyDrumBlockEntity drum)) {
                finish(state, time);
                return;
            }
            if (time < noticeUntil) {
                dwarf.getLookControl().setLookAt(threat, 60.0F, 60.0F);
                return;
            }
            dwarf.getLookControl().setLookAt(home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5, 60.0F, 60.0F);
            boolean near = canStrikeDrum(dwarf, home, dwarf.position());
            if (near) {
                dwarf.getNavigation().stop();
                // A strike counts only when the drum accepts it; hits at ticks t, t+20 and t+40
                // raise ALERT at t+40 at the earliest.
                if (time >= nextStrike && drum.strike(true)) {
                    dwarf.swing(InteractionHand.MAIN_HAND);
                    nextStrike = time + 20L;
                    // The third drum strike raises the colony-wide alert.
                    if (++strikes == 3) {
                        state.phase = Phase.ALERT;
                        state.reportedAt = time;
                        ModAdvancements.award(threat, "sound_the_alarm");
                        // Now that the phase is ALERT, messenger() is false and this dwarf
                        // shelters like the rest from the next tick.
                        state.messenger = null;
                        state.endedAt = 0L;
                        nextPath = 0L;
                    }
                }
                return;
            }
            if (dwarf.position().distanceToSqr(progress) >= 1.0) {
                progress = dwarf.position();
                progressAt = time;
            }
            // E.g. staying within a block of the point held since tick 1000 abandons the alarm at
            // tick 1080.
            if (time - progressAt >= 80L) {
                finish(state, time);
                return;
            }
            if (time >= nextPath) {
                nextPath = time + 20L;
                Path path = createDrumPath(dwarf, home);
                if (path == null || !path.canReach() || !dwarf.getNavigation().moveTo(path, 1.5)) finish(state, time);
            }
        }

        /**
         * Runs every 40 to 59 ticks per dwarf, so the 100-tick stall test sees only two or three
         * samples. A shelter is kept while more than 8 blocks from the threat, and the dwarf stops
         * once within 2 blocks of it.
         */
        private void tickShelter() {
            long time = dwarf.level().getGameTime();
            if (time < nextPath) return;
            nextPath = time + 40L + Math.floorMod(dwarf.getId(), 20);
            Player threat = state.threat == null ? null : dwarf.level().getPlayerByUUID(state.threat);
            if (shelter != null && (threat == null || threat.distanceToSqr(shelter) > 64.0)) {
                if (dwarf.distanceToSqr(shelter) <= 4.0) {
                    dwarf.getNavigation().stop();
                    return;
                }
                if (progress == null || dwarf.position().distanceToSqr(progress) >= 1.0) {
                    progress = dwarf.position();
                    progressAt = time;
                }
                if (time - progressAt < 100L) {
                    Path path = dwarf.getNavigation().createPath(BlockPos.containing(shelter), 1);
                    if (path != null && path.canReach() && dwarf.getNavigation().moveTo(path, 1.4)) return;
                }
                // Reached when the shelter stalled or its path failed: the drum-side target is
                // skipped for 200 ticks so random escape spots are tried instead.
                homeRetryAt = time + 200L;
            }
            shelter = null;
            BlockPos target = home;
            if (!guard) {
                for (WrappedGoal wrapped : dwarf.goalSelector.getAvailableGoals()) {
                    // Only the first workplace stroll goal is consulted; a null shelter or one
                    // beyond 64 blocks of the drum keeps the drum as target.
                    if (wrapped.getGoal() instanceof DwarfWorkplaceStrollGoal workplace) {
                        BlockPos workplaceHome = workplace.getShelter();
                        if (workplaceHome != null && workplaceHome.distSqr(home) <= 4096.0) target = workplaceHome;
                        break;
                    }
                }
            }
            // Used only when the threat is more than 8 blocks from the target; accuracy 2 accepts
            // an end near it, and the shelter becomes that end node.
            if (time >= homeRetryAt && (threat == null || distanceSqr(threat, target) > 64.0)) {
                Path path = dwarf.getNavigation().createPath(target, 2);
                if (path != null && path.canReach() && path.getEndNode() != null) {
                    shelter = Vec3.atBottomCenterOf(path.getEndNode().asBlockPos());
                    progress = dwarf.position();
                    progressAt = time;
                    // Only non-guard, non-king dwarves that actually start moving count as fleeing
                    // for the advancement.
                    if (dwarf.getNavigation().moveTo(path, 1.4) && !guard && !king)
                        DwarfColonyAlertManager.advancementReaction(state, threat, true);
                    return;
                }
            }
            // Fall back to fleeing to a random spot away from the threat, staying near the colony.
            Vec3 origin = threat == null ? Vec3.atCenterOf(home) : threat.position();
            for (int i = 0; i < 4; ++i) {
                // Up to 16 blocks horizontally and 7 vertically away from origin; a spot is kept
                // only within 60 blocks of the drum (3600) and farther from the threat than the
                // dwarf is now.
                Vec3 escape = LandRandomPos.getPosAway(dwarf, 16, 7, origin);
                if (escape == null || escape.distanceToSqr(Vec3.atCenterOf(home)) > 3600.0 || threat != null && threat.distanceToSqr(escape) <= dwarf.distanceToSqr(threat)) continue;
                Path path = dwarf.getNavigation().createPath(BlockPos.containing(escape), 0);
                if (path != null && path.canReach()) {
                    shelter = escape;
                    progress = dwarf.position();
                    progressAt = time;
                    if (dwarf.getNavigation().moveTo(path, 1.4) && !guard && !king) DwarfColonyAlertManager.advancementReaction(state, threat, true);
                    return;
                }
            }
            // With no route the dwarf stands still until the next run 40 to 59 ticks later.
            dwarf.getNavigation().stop();
        }
    }

    /**
     * While the dwarf is busy and no messenger is pending, keeps its target on the threat during a
     * valid, allowed ALERT and clears it otherwise, e.g. in the post-alert tail.
     */
    public static final class AlertTargetGoal extends Goal {
        private final DwarfIdleMob dwarf;

        public AlertTargetGoal(DwarfIdleMob dwarf) {
            this.dwarf = dwarf;
            this.setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            Colony colony = colony(dwarf);
            return colony != null && isBusy(dwarf) && colony.phase != Phase.ALARM_PENDING;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // Assigns the target at once instead of waiting for the first tick.
            tick();
        }

        @Override
        public void tick() {
            Colony colony = colony(dwarf);
            if (colony == null) return;
            Player threat = dwarf.level().getPlayerByUUID(colony.threat);
            dwarf.setTarget(colony.phase == Phase.ALERT && DwarfColonyAlertManager.threat(colony, threat) && allowsTarget(dwarf, threat) ? threat : null);
            if (dwarf instanceof DwarfGuardEntity && threat != null && dwarf.getTarget() == threat) {
                // Guards seeing the threat refresh the report once every 10 ticks, staggered by
                // id, keeping getAlertPosition's 200-tick window open for other dwarves.
                if (Math.floorMod(dwarf.level().getGameTime() + dwarf.getId(), 10) == 0 && dwarf.getSensing().hasLineOfSight(threat)) {
                    colony.reportedPosition = threat.position();
                    colony.reportedAt = dwarf.level().getGameTime();
                }
                advancementReaction(colony, threat, false);
            }
        }

        @Override
        public void stop() {
            // Clears the target unconditionally, whoever set it.
            dwarf.setTarget(null);
            dwarf.getNavigation().stop();
        }
    }
}
