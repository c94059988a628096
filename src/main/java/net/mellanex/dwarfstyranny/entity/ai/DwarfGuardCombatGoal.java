/*
 * Drives a dwarf guard's fight. Non-player targets get the inherited melee behaviour, while a
 * player target runs a tick-driven state machine whose timers are absolute game ticks compared
 * against now(). Nearby guards of the same colony coordinate through each other's goal instances:
 * each guard leases one of eight angles around the player and publishes its path end, and others
 * read these to avoid the same spot. When the target cannot be reached or holds a bow, the guard
 * seeks cover, throws rocks at targets above it, or waits. Wounded guards retreat behind their
 * allies, and pursuit that leaves the colony area ends in a walk home.
 */
package net.mellanex.dwarfstyranny.entity.ai;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.mellanex.dwarfstyranny.command.CommandSupport;
import net.mellanex.dwarfstyranny.entity.DwarfColonyAlertManager;
import net.mellanex.dwarfstyranny.entity.DwarfGuardEntity;
import net.mellanex.dwarfstyranny.entity.DwarfRockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;

/**
 * Built with speed 1.4 and the follow-even-if-not-seen flag; hit timing is driven by nextAttack
 * instead of the inherited cooldown counter.
 */
public final class DwarfGuardCombatGoal extends MeleeAttackGoal {
  /**
   * The state is shown in debug output and also steers logic: RETREATING changes keepDestination
   * and retreat handling, and ENGAGING and POSITIONING select different path checks in followPath.
   */
  private enum State { ENGAGING, POSITIONING, ATTACKING, REPOSITIONING, RETREATING, WAITING, RETURNING }

  private final DwarfGuardEntity guard;
  /**
   * Rebuilt every 20 to 29 ticks from living guards of the same colony within 24 blocks; it is not
   * limited to allies, so callers filter with ally().
   */
  private List<DwarfGuardEntity> neighbors = List.of();
  /**
   * The player currently engaged; compared against getTarget() to detect a switch, and read by
   * other guards' goals to tell whether they fight the same target.
   */
  private LivingEntity opponent;
  private State state = State.ENGAGING;
  /**
   * Bottom centre of the followed path's end node, not the requested point; other guards read it
   * in blockedByGuard to avoid the same spot.
   */
  private Vec3 destination;
  /**
   * Target feet position from direct sight or from a colony alert report; null until either has
   * happened.
   */
  private Vec3 lastSeen;
  private Vec3 observedPosition;
  /**
   * Stall detection: progress is re-sampled whenever the guard has moved half a block (0.25
   * squared), and progressAt holds when that last happened.
   */
  private Vec3 progress;
  /**
   * Horizontal target speed in blocks per tick, estimated in observe().
   */
  private Vec3 velocity = Vec3.ZERO;
  /**
   * Value of lastSeen when the current path was made; if the target later drifts more than a block
   * from it, the path is dropped.
   */
  private Vec3 pathedTarget;
  private Vec3 lastSeenEye;
  /**
   * Anchor for the cover search; candidates farther than 12 blocks from it are rejected.
   */
  private Vec3 coverOrigin;
  /**
   * Non-null only while walking home after abandoning a pursuit.
   */
  private BlockPos returnHome;
  private long nextDecision;
  private long nextScan;
  private long nextAttack;
  private long leaseUntil;
  private long lastSeenAt;
  private long observedAt;
  private long destinationUntil;
  private long progressAt;
  private long retreatUntil;
  private long nextRetreat;
  private long waitUntil;
  private long returnUntil;
  private long outsideSince;
  private long repositionUntil;
  private long lastDamageTime;
  private long nextPath;
  private long nextObservation;
  private long nextCoverSearch;
  private long nextReachCheck;
  private long sprintUntil;
  private long nextSprint;
  private long avoidUntil;
  /**
   * Slot whose approach just failed; it is excluded from selection until avoidUntil.
   */
  private int avoidSlot = -1;
  private boolean repositionRequested;
  private boolean flanking;
  private long bowThreatUntil;
  private long unreachableUntil;
  private long nextRock;
  private long nextFlank;
  private long nextFiringCheck;
  /**
   * Ring index 0 to 7 in 45 degree steps around the target, counted as held by allies only while
   * leaseUntil is in the future.
   */
  private int slot = -1;
  private int failedPaths;
  /**
   * Each memory ranges from 0 to 8, rises on observed behaviour and drops by one per observation.
   */
  private int meleeMemory;
  private int fleeingMemory;
  private int rangedMemory;
  /**
   * Debug reason text; debugComponent turns it into a translation key.
   */
  private String reason = "none";

  public DwarfGuardCombatGoal(final DwarfGuardEntity guard) {
    super(guard, 1.4D, true);
    this.guard = guard;
  }

  private long now() { return this.guard.level().getGameTime(); }

  /**
   * Returning ends once the deadline passes, the colony position differs from the saved one, or
   * the guard is within 4 blocks (16 squared) of its centre. Clearing returnHome makes later calls
   * return false at once. Because canUse calls this, a returning guard keeps the goal active
   * without any target.
   */
  public boolean isReturning() {
    if (this.returnHome == null) return false;
    if (now() >= this.returnUntil || !this.returnHome.equals(DwarfVillageRestrictionHandler.getColony(this.guard))
        || this.guard.distanceToSqr(Vec3.atCenterOf(this.returnHome)) <= 16D) {
      this.returnHome = null;
      return false;
    }
    return true;
  }

  /**
   * A player counts only while alive, in neither creative nor spectator mode, and attackable by
   * this guard.
   */
  private boolean playerTarget() {
    return this.guard.getTarget() instanceof final Player player && player.isAlive()
        && !player.isCreative() && !player.isSpectator() && this.guard.canAttack(player);
  }

  /**
   * Player targets skip the inherited checks and depend only on playerTarget(); any other target
   * uses the superclass rules.
   */
  @Override public boolean canUse() { return isReturning() || (this.guard.getTarget() instanceof Player ? playerTarget() : super.canUse()); }
  @Override public boolean canContinueToUse() { return isReturning() || (this.guard.getTarget() instanceof Player ? playerTarget() : super.canContinueToUse()); }

  @Override
  public void start() {
    // Players and the walk home bypass super.start(), which would begin the inherited chase;
    // aggression is set only when not returning.
    if (this.guard.getTarget() instanceof Player || isReturning()) this.guard.setAggressive(!isReturning());
    else super.start();
    // Adds a random 0 to 6 tick delay before the first hit without ever shortening a cooldown
    // still running.
    this.nextAttack = Math.max(this.nextAttack, now() + this.guard.getRandom().nextInt(7));
    this.nextDecision = now();
    this.nextPath = now();
  }

  @Override
  public void stop() {
    // release() drops the slot lease, so allies immediately treat the angle as free again.
    super.stop();
    release("goal stopped");
    this.neighbors = List.of();
    this.opponent = null;
    this.observedPosition = null;
    this.lastSeen = null;
    this.rangedMemory = 0;
    this.fleeingMemory = 0;
    this.meleeMemory = 0;
    this.waitUntil = 0;
    this.repositionUntil = 0;
    this.retreatUntil = 0;
    this.failedPaths = 0;
    this.repositionRequested = false;
    setSprint(false);
    this.sprintUntil = 0;
    this.unreachableUntil = 0;
    this.bowThreatUntil = 0;
    this.lastSeenEye = null;
    this.pathedTarget = null;
    this.coverOrigin = null;
  }

  @Override protected boolean isTimeToAttack() { return now() >= this.nextAttack; }

  @Override
  protected void resetAttackCooldown() {
    super.resetAttackCooldown();
    // Next hit comes after the attack interval plus 0 to 4 random ticks.
    this.nextAttack = now() + getAttackInterval() + this.guard.getRandom().nextInt(5);
    // After a hit on a player, with allies present and neither retreating nor waiting, there is a
    // one in three chance to request a reposition. It widens the ring to 2.1 for 8 ticks and
    // forces a decision within 6 ticks.
    if (this.opponent instanceof Player && this.state != State.RETREATING && now() >= this.waitUntil
        && allies() > 0 && this.guard.getRandom().nextInt(3) == 0) {
      this.repositionUntil = now() + 8;
      this.repositionRequested = true;
      this.nextDecision = Math.min(this.nextDecision, now() + 6);
    }
  }

  protected boolean canPerformAttack(final LivingEntity target) {
    return this.guard.canAttack(target) && isTimeToAttack() && hasMeleeReach(this.guard.position(), target)
        && this.guard.getSensing().hasLineOfSight(target);
  }

  /**
   * Reach means a horizontal distance under 2 blocks plus overlapping vertical extents. Example:
   * feet at (0,64,0) and target at (1.5,65,1) give 2.25 + 1 = 3.25 < 4, so only the height overlap
   * remains to test. Any feet position can be passed, so path end nodes are tested the same way.
   */
  private boolean hasMeleeReach(final Vec3 feet, final LivingEntity target) {
    final double dx = feet.x - target.getX();
    final double dz = feet.z - target.getZ();
    // Shifts the guard's box by the offset to the hypothetical feet so its vertical range matches
    // that spot.
    final AABB attackerBox = this.guard.getBoundingBox().move(feet.subtract(this.guard.position()));
    final AABB targetBox = target.getHitbox();
    return dx * dx + dz * dz < 4D
        && attackerBox.maxY > targetBox.minY && attackerBox.minY < targetBox.maxY;
  }

  @Override
  public void tick() {
    // Walking home takes priority over any target handling.
    if (isReturning()) {
      setSprint(false);
      tickReturn();
      return;
    }
    final LivingEntity target = this.guard.getTarget();
    if (!(target instanceof Player)) {
      // stop() wipes player-specific state once, when the previous target was a player.
      if (this.opponent != null) stop();
      this.guard.setAggressive(target != null);
      super.tick();
      return;
    }
    // A new player target resets every per-target memory and timer and schedules an immediate
    // scan, decision and path.
    if (this.opponent != target) {
      release("target changed");
      this.opponent = target;
      this.neighbors = List.of();
      this.observedPosition = null;
      this.lastSeen = null;
      this.velocity = Vec3.ZERO;
      this.failedPaths = 0;
      this.rangedMemory = 0;
      this.fleeingMemory = 0;
      this.meleeMemory = 0;
      this.outsideSince = 0;
      this.waitUntil = 0;
      this.retreatUntil = 0;
      this.repositionUntil = 0;
      this.repositionRequested = false;
      this.state = State.ENGAGING;
      this.nextScan = now();
      this.nextDecision = now();
      this.nextPath = now();
      this.nextObservation = now();
      this.pathedTarget = null;
      this.coverOrigin = null;
      this.avoidSlot = -1;
      this.unreachableUntil = 0;
      this.bowThreatUntil = 0;
      // The first rock is delayed 20 to 49 ticks, staggered by entity id.
      this.nextRock = now() + 20 + Math.floorMod(this.guard.getId(), 30);
      this.nextFlank = now();
    }
    final boolean visible = this.guard.getSensing().hasLineOfSight(target);
    if (visible) {
      this.lastSeen = target.position();
      this.lastSeenEye = target.getEyePosition();
      final boolean wasBow = now() < this.bowThreatUntil;
      final boolean bow = target.getMainHandItem().getItem() instanceof BowItem
          || target.getOffhandItem().getItem() instanceof BowItem
          || target.getMainHandItem().getItem() instanceof CrossbowItem
          || target.getOffhandItem().getItem() instanceof CrossbowItem;
      // Refreshed on every visible tick; when seen without a bow or crossbow the threat clears at
      // once, so the 60 tick window only outlasts sight.
      this.bowThreatUntil = bow ? now() + 60 : 0;
      if (bow && !wasBow) {
        // A newly drawn bow triggers an immediate cover search, reach check and decision, and
        // drops any existing cover spot.
        this.nextCoverSearch = this.nextReachCheck = this.nextDecision = now();
        if (this.coverOrigin != null) {
          release("direct approach");
          this.guard.getNavigation().stop();
        }
      }
      this.lastSeenAt = now();
      this.guard.getLookControl().setLookAt(target, 30F, 30F);
    }
    if (now() >= this.nextScan) {
      this.nextScan = now() + 20 + Math.floorMod(this.guard.getId(), 10);
      this.neighbors = this.guard.level().getEntitiesOfClass(DwarfGuardEntity.class,
          this.guard.getBoundingBox().inflate(24D), other -> other != this.guard && other.isAlive()
          && Objects.equals(DwarfVillageRestrictionHandler.getColony(other),
          DwarfVillageRestrictionHandler.getColony(this.guard)));
    }
    // While the target is unseen, the colony alert position is pulled every 10 ticks,
    // phase-shifted by id.
    if (!visible && Math.floorMod(now() + this.guard.getId(), 10) == 0) {
      final Vec3 reported = DwarfColonyAlertManager.getAlertPosition(this.guard, target);
      if (reported != null) { this.lastSeen = reported; this.lastSeenAt = now(); }
    }
    updateSprint(visible);
    // Leaving the colony area is only judged on decision ticks; when it triggers, the target is
    // cleared and the tick ends.
    if (now() >= this.nextDecision && shouldReturn(target)) return;
    // Hits are checked on every tick, not only on decision ticks.
    if (canPerformAttack(target)) {
      checkAndPerformAttack(target);
      this.failedPaths = 0;
      if (this.state != State.RETREATING) this.state = State.ATTACKING;
    }
    if (now() < this.nextDecision) return;
    // Decisions are spaced 5 to 7 ticks apart, staggered by id.
    this.nextDecision = now() + 5 + Math.floorMod(this.guard.getId(), 3);
    if (now() >= this.nextObservation) {
      this.nextObservation = now() + 20;
      observe(target, visible);
    }
    final boolean inReach = visible && hasMeleeReach(this.guard.position(), target);
    // Under bow threat and out of reach, a path whose end would not give melee reach sends the
    // guard into cover at its current spot for 100 ticks. It also marks the target unreachable for
    // 25 ticks, which enables rock throwing in takeCover.
    if (visible && !inReach && now() < this.bowThreatUntil && now() >= this.nextReachCheck && now() >= this.waitUntil) {
      this.nextReachCheck = now() + 20;
      final Path approach = this.guard.getNavigation().createPath(target, 0);
      if (approach == null || !approach.canReach() || approach.getEndNode() == null
          || !hasMeleeReach(Vec3.atBottomCenterOf(approach.getEndNode().asBlockPos()), target)) {
        release("no reachable approach");
        this.guard.getNavigation().stop();
        this.coverOrigin = this.guard.position();
        this.waitUntil = now() + 100;
        this.unreachableUntil = now() + 25;
        this.nextCoverSearch = now();
      }
    }
    // Every 60 to 89 ticks, if the target faces the guard's side (dot above 0.2), the slot is
    // dropped so a fresh angle is chosen.
    if (inReach && now() >= this.nextFlank && allies() > 0 && now() >= this.retreatUntil) {
      this.nextFlank = now() + 60 + Math.floorMod(this.guard.getId(), 30);
      final Vec3 side = this.guard.position().subtract(target.position()).multiply(1D, 0D, 1D).normalize();
      if (target.getLookAngle().dot(side) > 0.2D) release("direct approach");
    }

    // While a cover wait runs and the target is out of reach, cover logic replaces the approach.
    if (now() < this.waitUntil && !inReach) { takeCover(visible); return; }
    if (this.coverOrigin != null) { this.waitUntil = 0; this.coverOrigin = null; release("direct approach"); }
    // With no sighting or report for over 60 ticks the guard stops and waits in place rather than
    // searching.
    if (this.lastSeen == null || now() - this.lastSeenAt > 60) {
      release("target no longer visible");
      this.guard.getNavigation().stop();
      this.state = State.WAITING;
      return;
    }
    // Retreat needs health at or below a quarter and at least one ally above a quarter. It lasts
    // 80 to 120 ticks, and the next may start 180 ticks after it ends.
    if (this.guard.getHealth() <= this.guard.getMaxHealth() * 0.25F
        && this.neighbors.stream().anyMatch(other -> ally(other) && other.getHealth() > other.getMaxHealth() * 0.25F)
        && now() >= this.nextRetreat) {
      this.retreatUntil = now() + 80 + this.guard.getRandom().nextInt(41);
      this.nextRetreat = this.retreatUntil + 180;
      release("wounded");
    }
    if (now() < this.retreatUntil) {
      this.state = State.RETREATING;
      if (keepDestination()) return;
      if (now() < this.nextPath) return;
      this.nextPath = now() + 10;
      Vec3 center = this.guard.position();
      int count = 1;
      // The rally centre averages the guard with allies within 10 blocks, counting the guard
      // itself.
      for (final DwarfGuardEntity other : this.neighbors) if (ally(other) && other.distanceToSqr(this.guard) < 100D) { center = center.add(other.position()); ++count; }
      center = center.scale(1D / count);
      Vec3 away = center.subtract(this.lastSeen).multiply(1D, 0D, 1D).normalize();
      // When the centre sits almost horizontally on the target, the normalized vector is near
      // zero, so the guard's own position sets the direction.
      if (away.lengthSqr() < 0.1D) away = this.guard.position().subtract(this.lastSeen).multiply(1D, 0D, 1D).normalize();
      Vec3 rear = center.add(away.scale(3D));
      // A rear point within 3 blocks of the target is replaced by one 4 blocks past the target
      // along the same direction.
      if (rear.distanceToSqr(this.lastSeen) < 9D) rear = this.lastSeen.add(away.scale(4D));
      // A rear point over 10 blocks away, or one that cannot be pathed, leaves the guard standing
      // its ground.
      if (rear.distanceToSqr(this.guard.position()) > 100D || !moveTo(rear, State.RETREATING)) {
        this.guard.getNavigation().stop();
        this.reason = "retreat blocked; defending";
      }
      return;
    }
    if (this.state == State.RETREATING) release("retreat ended");
    if (inReach) this.waitUntil = 0;
    // A pending reposition discards the current spot so the ring search below picks a new slot.
    if (this.repositionRequested) { this.destination = null; this.repositionRequested = false; }
    if (keepDestination()) return;
    if (now() < this.waitUntil && !inReach) return;
    if (now() < this.nextPath) return;
    this.nextPath = now() + 10;
    // Ring positioning is used only with allies present and the target visible within 16 blocks;
    // otherwise the slot is dropped for a direct approach.
    if (visible && allies() > 0 && this.guard.distanceToSqr(target) < 256D) {
      if (positionAroundTarget(target)) return;
    } else release("direct approach");
    if (inReach) { this.guard.getNavigation().stop(); this.state = State.ATTACKING; return; }
    // If any guard stands, or an ally is heading, within a block of the last seen spot, the guard
    // holds instead of crowding it.
    if (blockedByGuard(this.lastSeen)) { this.reason = "position occupied or target moved"; return; }
    // Paths to the entity while it is seen, otherwise to the block at the last known position.
    final Path path = visible ? this.guard.getNavigation().createPath(target, 0)
        : this.guard.getNavigation().createPath(BlockPos.containing(this.lastSeen), 0);
    // fail() counts the miss; two in a row put the guard into a cover wait.
    if (!followPath(path, this.lastSeen, State.ENGAGING)) fail("no reachable approach");
  }

  /** Sprints in short bursts while flanking a visible target on foot. */
  private void updateSprint(final boolean visible) {
    final boolean canSprint = this.flanking && this.destination != null && visible && this.guard.onGround()
        && !this.guard.isInWaterOrBubble() && now() >= this.retreatUntil && now() >= this.waitUntil
        && this.guard.getHealth() > this.guard.getMaxHealth() * 0.25F;
    if (canSprint && now() >= this.nextSprint) {
      // Bursts last 45 ticks and may start again 55 to 70 ticks after the previous one began.
      this.nextSprint = now() + 55 + this.guard.getRandom().nextInt(16);
      this.sprintUntil = now() + 45;
    }
    // Sprinting also stops once navigation finishes.
    setSprint(canSprint && now() < this.sprintUntil && !this.guard.getNavigation().isDone());
  }

  private void setSprint(final boolean sprinting) {
    if (this.guard.isSprinting() != sprinting) this.guard.setSprinting(sprinting);
  }

  /** True when blocks cut every line from the target's last seen eye position
   * to the guard's eye and body height at the given feet position. */
  private boolean sheltered(final Vec3 feet) {
    // Spots within 4 blocks of the target never count as sheltered.
    if (this.lastSeenEye == null || feet.distanceToSqr(this.lastSeen) < 16D) return false;
    // Two rays, one to eye height and one to mid-body; if either reaches the spot unobstructed, it
    // is exposed.
    final double[] heights = {this.guard.getEyeHeight(), this.guard.getBbHeight() * 0.5D};
    for (final double h : heights) {
      if (this.guard.level().clip(new ClipContext(this.lastSeenEye, feet.add(0D, h, 0D),
          ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.guard)).getType() == HitResult.Type.MISS) return false;
    }
    return true;
  }

  /** Finds a throw velocity within the speed cap that reaches the last seen target
   * position under drag and gravity; null if the simulated arc hits terrain or
   * unloaded chunks. */
  private Vec3 rockVelocity(final Vec3 feet) {
    // Only targets within 12 blocks are considered.
    if (this.opponent == null || feet.distanceToSqr(this.lastSeen) > 144D) return null;
    final Vec3 origin = feet.add(0D, this.guard.getEyeHeight() - 0.1D, 0D);
    final Vec3 aim = this.lastSeen.add(0D, this.opponent.getBbHeight() * 0.55D, 0D).subtract(origin);
    double drag = 0D, drop = 0D, dragFactor = 1D, fallSpeed = 0D;
    for (int ticks = 1; ticks <= 35; ++ticks) {
      // For flight time t, drag sums 0.99^k for k below t and drop sums the gravity displacement,
      // matching the per-tick update replayed below. Required speed is (aim minus drop) divided by
      // drag. Example: a level aim offset of 4 blocks fails at t=5 (speed near 0.82) and passes at
      // t=6 with about (0.68, 0.08, 0).
      drag += dragFactor; drop += fallSpeed; dragFactor *= 0.99D; fallSpeed = 0.99D * fallSpeed - 0.03D;
      final Vec3 velocity = aim.add(0D, -drop, 0D).scale(1D / drag);
      if (velocity.lengthSqr() > 0.6400000000000001D) continue; // speed cap of 0.8 blocks per tick
      Vec3 sample = origin, step = velocity;
      // Replays the arc tick by tick; a block or fluid hit, or an unloaded chunk, on the shortest
      // affordable flight time rejects the throw.
      for (int i = 0; i < ticks; ++i) {
        final Vec3 next = sample.add(step);
        if (!this.guard.level().hasChunkAt(BlockPos.containing(next)) || this.guard.level().clip(new ClipContext(
            sample, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this.guard)).getType() != HitResult.Type.MISS) return null;
        sample = next; step = step.scale(0.99D).add(0D, -0.03D, 0D);
      }
      return velocity;
    }
    return null;
  }

  /** Throws from the current position when possible; otherwise keeps a progressing
   * route or looks for a nearby point with a clear throw or closer to the target. */
  private void positionForRock() {
    // Firing positions are checked at most every 10 ticks.
    if (now() < this.nextFiringCheck) return;
    this.nextFiringCheck = now() + 10;
    final Vec3 direct = rockVelocity(this.guard.position());
    if (direct != null) {
      this.guard.getNavigation().stop();
      this.destination = null;
      this.state = State.ATTACKING;
      throwRock(direct);
      return;
    }
    // A route still progressing within 24 ticks and before its deadline is kept.
    if (this.destination != null && !this.guard.getNavigation().isDone() && now() < this.destinationUntil) {
      if (this.guard.position().distanceToSqr(this.progress) >= 0.25D) { this.progress = this.guard.position(); this.progressAt = now(); }
      if (now() - this.progressAt < 24) return;
    }
    release("no reachable approach");
    for (int i = 0; i < 2; ++i) { // two bounded attempts
      final Vec3 point = LandRandomPos.getPosTowards(this.guard, 6, 2, this.lastSeen);
      if (point == null || blockedByGuard(point)) continue;
      // A point is acceptable if a throw clears from it, or if it is more than a little closer to
      // the target (squared distance smaller by over 4).
      if (!(rockVelocity(point) != null || point.distanceToSqr(this.lastSeen) + 4D < this.guard.distanceToSqr(this.lastSeen))) continue;
      if (moveTo(point, State.REPOSITIONING)) return;
    }
    this.guard.getNavigation().stop();
    // After both attempts fail the guard stands and rechecks in 20 ticks.
    this.nextFiringCheck = now() + 20;
  }

  private void throwRock(final Vec3 velocity) {
    // A throw needs the rock cooldown elapsed, sight, the target outside melee reach, within 16
    // blocks, more than a block above the guard, and attackable.
    if (now() < this.nextRock || !this.guard.getSensing().hasLineOfSight(this.opponent)
        || hasMeleeReach(this.guard.position(), this.opponent) || this.guard.distanceToSqr(this.opponent) > 256D
        || this.opponent.getY() <= this.guard.getY() + 1D
        || !this.guard.canAttack(this.opponent)) return;
    // The cooldown of 50 to 80 ticks is set before spawning, so a spawn that fails still uses it.
    this.nextRock = now() + 50 + this.guard.getRandom().nextInt(31);
    final DwarfRockEntity rock = new DwarfRockEntity(DwarfsTyrannyModEntities.DWARF_ROCK.get(), this.guard.level());
    rock.setOwner(this.guard);
    rock.setPos(this.guard.getX(), this.guard.getEyeY() - 0.1D, this.guard.getZ());
    rock.setItem(new ItemStack(new Item[]{Items.STONE, Items.COBBLESTONE, Items.ANDESITE}[this.guard.getRandom().nextInt(3)]));
    // shoot() takes the direction from the components and the computed length as speed, adding a
    // spread of 3.
    rock.shoot(velocity.x, velocity.y, velocity.z, (float) velocity.length(), 3F);
    if (this.guard.level().addFreshEntity(rock)) { this.guard.playRockThrowAnimation(); this.guard.swing(InteractionHand.OFF_HAND); }
  }

  private void takeCover(final boolean visible) {
    setSprint(false); // defensive movement must break any long-lived sprint
    // While the target is visible, reach is rechecked every 20 ticks; a path whose end gives melee
    // reach ends the wait and resumes the approach.
    if (visible && now() >= this.nextReachCheck) {
      this.nextReachCheck = now() + 20;
      final Path path = this.guard.getNavigation().createPath(this.opponent, 0);
      if (path != null && path.canReach() && path.getEndNode() != null
          && hasMeleeReach(Vec3.atBottomCenterOf(path.getEndNode().asBlockPos()), this.opponent)) {
        this.waitUntil = 0; this.coverOrigin = null; release("direct approach"); this.failedPaths = 0; this.unreachableUntil = 0;
        followPath(path, this.lastSeen, State.ENGAGING); this.nextPath = now() + 10; return;
      }
      this.unreachableUntil = now() + 25; // same signal used for rocks below
    }
    // Rocks are used only without a live bow threat, during the unreachable window, and against a
    // target over a block higher within 16 blocks.
    if (visible && now() >= this.bowThreatUntil && now() < this.unreachableUntil
        && this.opponent.getY() > this.guard.getY() + 1D && this.guard.distanceToSqr(this.opponent) <= 256D) {
      positionForRock(); return; // unreachable target above: reposition for a rock throw
    }
    this.state = State.RETREATING;
    // Already out of both sight lines, the guard simply stands still.
    if (sheltered(this.guard.position())) { this.guard.getNavigation().stop(); this.destination = null; this.state = State.WAITING; return; }
    if (this.destination != null) {
      if (this.guard.position().distanceToSqr(this.progress) >= 0.25D) { this.progress = this.guard.position(); this.progressAt = now(); }
      // An existing cover route is kept while it moves, is within its deadline, and its end is
      // unclaimed.
      if (!this.guard.getNavigation().isDone() && now() < this.destinationUntil && now() - this.progressAt < 24
          && !blockedByGuard(this.destination)) return;
      this.destination = null;
      this.guard.getNavigation().stop();
    }
    if (now() < this.nextCoverSearch) return;
    // Cover searches run every 10 to 14 ticks.
    this.nextCoverSearch = now() + 10 + Math.floorMod(this.guard.getId(), 5);
    Vec3 best = null, second = null;
    double bestScore = -Double.MAX_VALUE, secondScore = -Double.MAX_VALUE;
    // bounded random search for sheltered spots near the cover origin
    for (int i = 0; i < 8; ++i) {
      final Vec3 candidate = LandRandomPos.getPos(this.guard, 8, 3);
      if (candidate == null || candidate.distanceToSqr(this.coverOrigin) > 144D
          || !this.guard.level().hasChunkAt(BlockPos.containing(candidate))
          || blockedByGuard(candidate) || !sheltered(candidate)) continue;
      // Nearby spots win, with a bonus of a quarter of the squared target distance capped at 16.
      // Example: a spot 3 blocks off and 8 or more from the target scores -9 + 16 = 7. A spot 1
      // block off and 4 from the target scores -1 + 4 = 3.
      final double score = -this.guard.distanceToSqr(candidate) + Math.min(64D, candidate.distanceToSqr(this.lastSeen)) * 0.25D;
      if (score > bestScore) { second = best; secondScore = bestScore; best = candidate; bestScore = score; }
      else if (score > secondScore) { second = candidate; secondScore = score; }
    }
    for (final Vec3 candidate : new Vec3[]{best, second}) {
      if (candidate != null && moveTo(candidate, State.RETREATING)) {
        // moveTo stores the path end as destination, so shelter is rechecked where the guard will
        // actually stop.
        if (sheltered(this.destination)) return; // validate against the path's end
        this.destination = null; this.guard.getNavigation().stop();
      }
    }
    // Fall back to one point leading away from the target.
    final Vec3 away = LandRandomPos.getPosAway(this.guard, 8, 3, this.lastSeen);
    // The fallback must stay within 12 blocks of the cover origin and put clearly more distance to
    // the target than the guard has now.
    if (away != null && away.distanceToSqr(this.coverOrigin) <= 144D
        && away.distanceToSqr(this.lastSeen) > this.guard.distanceToSqr(this.lastSeen) + 4D
        && moveTo(away, State.RETREATING)) return;
    this.state = State.WAITING;
  }

  /**
   * An ally is a living, unremoved guard with AI enabled that targets the same opponent.
   */
  private boolean ally(final DwarfGuardEntity other) { return other.isAlive() && !other.isRemoved() && !other.isNoAi() && other.getTarget() == this.opponent; }
  private int allies() { int count = 0; for (final DwarfGuardEntity other : this.neighbors) if (ally(other)) ++count; return count; }

  /**
   * Called every 20 ticks on decision ticks; each memory first decays by one.
   */
  private void observe(final LivingEntity target, final boolean visible) {
    this.meleeMemory = Math.max(0, this.meleeMemory - 1);
    this.rangedMemory = Math.max(0, this.rangedMemory - 1);
    this.fleeingMemory = Math.max(0, this.fleeingMemory - 1);
    if (!visible) { this.observedPosition = null; this.velocity = Vec3.ZERO; return; }
    // Being within 3 blocks of the guard adds 2 to melee memory.
    if (this.guard.distanceToSqr(target) < 9D) this.meleeMemory = Math.min(8, this.meleeMemory + 2);
    boolean ranged = target.isUsingItem() && (target.getUseItem().getItem() instanceof BowItem
        || target.getUseItem().getItem() instanceof CrossbowItem);
    // A new hit is detected by a changed timestamp; a projectile hit from this target counts as
    // ranged.
    if (this.guard.getLastDamageSource() != null && this.guard.getLastHurtByMobTimestamp() != this.lastDamageTime) {
      this.lastDamageTime = this.guard.getLastHurtByMobTimestamp();
      ranged |= this.guard.getLastDamageSource().is(DamageTypeTags.IS_PROJECTILE)
          && this.guard.getLastDamageSource().getEntity() == target;
    }
    if (ranged) this.rangedMemory = Math.min(8, this.rangedMemory + 3);
    if (this.observedPosition != null && now() > this.observedAt) {
      // Horizontal speed is averaged over the ticks since the previous observation, normally 20.
      this.velocity = target.position().subtract(this.observedPosition).scale(1D / (now() - this.observedAt)).multiply(1D, 0D, 1D);
      if (this.velocity.lengthSqr() > 0.64D) this.velocity = Vec3.ZERO; // ignore implausibly fast jumps
      // Fleeing means faster than about 0.16 blocks per tick and moving away. Example: velocity
      // (0.2,0,0) with the target 3 blocks along +x gives a dot of 0.6, adding 2.
      if (this.velocity.lengthSqr() > 0.025D && this.velocity.dot(target.position().subtract(this.guard.position())) > 0.2D)
        this.fleeingMemory = Math.min(8, this.fleeingMemory + 2);
    }
    this.observedPosition = target.position();
    this.observedAt = now();
  }

  /**
   * Picks one of eight points on a ring around the last seen position, skipping angles leased by
   * allies against the same opponent and the recently failed angle. It returns true once movement
   * to a point has started.
   */
  private boolean positionAroundTarget(final LivingEntity target) {
    final int oldSlot = this.slot;
    final boolean[] used = new boolean[8]; final boolean[] rejected = new boolean[8];
    if (this.avoidSlot >= 0 && now() < this.avoidUntil) rejected[this.avoidSlot] = true;
    for (final DwarfGuardEntity other : this.neighbors) {
      final DwarfGuardCombatGoal goal = other.getCombatGoal();
      if (ally(other) && goal != null && goal.opponent == this.opponent && goal.slot >= 0 && goal.leaseUntil > now()) used[goal.slot] = true;
    }
    final boolean reposition = now() < this.repositionUntil;
    // Radius is 2.1 while repositioning, 1.65 when the target often stays close, and 1.5
    // otherwise.
    final double radius = reposition ? 2.1D : this.meleeMemory >= 3 ? 1.65D : 1.5D;
    Vec3 center = this.lastSeen;
    // Only guards whose id is divisible by 3 aim ahead of a fleeing target.
    if (this.fleeingMemory >= 3 && Math.floorMod(this.guard.getId(), 3) == 0) {
      Vec3 lead = this.velocity.scale(5D); // lead by five ticks of observed motion
      // Cap the lead at two blocks.
      if (lead.lengthSqr() > 4D) lead = lead.normalize().scale(2D);
      center = center.add(lead);
    }
    // Two attempts; each tried slot is rejected for the next.
    for (int attempt = 0; attempt < 2; ++attempt) {
      int best = -1; double score = -Double.MAX_VALUE;
      for (int i = 0; i < 8; ++i) {
        if (used[i] || rejected[i]) continue;
        final Vec3 point = center.add(Math.cos(i * Math.PI / 4D) * radius, 0D, Math.sin(i * Math.PI / 4D) * radius);
        double separation = 4D;
        // Separation is the circular slot distance to the nearest used slot, up to 4 for the
        // opposite angle.
        for (int j = 0; j < 8; ++j) if (used[j]) separation = Math.min(separation, Math.min(Math.abs(i - j), 8 - Math.abs(i - j)));
        // Score rewards separation at three times its value, penalises squared distance at 0.1,
        // gives 4 for keeping the old slot, and subtracts up to 4 for points the target faces.
        // Example: opposite an ally scores 12 from separation versus 3 for an adjacent slot.
        final double candidate = separation * 3D - this.guard.distanceToSqr(point) * 0.1D + (i == oldSlot ? 4D : 0D)
            - target.getLookAngle().dot(point.subtract(center).normalize()) * 4D;
        if (candidate > score) { score = candidate; best = i; }
      }
      if (best < 0) break; rejected[best] = true;
      Vec3 point = center.add(Math.cos(best * Math.PI / 4D) * radius, 0D, Math.sin(best * Math.PI / 4D) * radius);
      final double currentAngle = Math.atan2(this.guard.getZ() - center.z, this.guard.getX() - center.x);
      // The turn from the guard's current bearing to the chosen slot, wrapped to the range -pi to
      // pi.
      final double turn = Math.atan2(Math.sin(best * Math.PI / 4D - currentAngle), Math.cos(best * Math.PI / 4D - currentAngle));
      // Turns over 45 degrees within 8 blocks of the target become flanking moves. Example: a
      // guard at 0 degrees picking slot 4 (about 180) first heads for 60 degrees on the 2.8 ring.
      final boolean flank = Math.abs(turn) > Math.PI / 4D && this.guard.distanceToSqr(target) < 64D;
      if (flank) {
        // Large turns are walked on a wider ring, at most 60 degrees at a time.
        final double approachAngle = currentAngle + Math.copySign(Math.min(Math.PI / 3D, Math.abs(turn)), turn);
        point = center.add(Math.cos(approachAngle) * 2.8D, 0D, Math.sin(approachAngle) * 2.8D);
      }
      if (blockedByGuard(point)) continue;
      if (moveTo(point, reposition || flank ? State.REPOSITIONING : State.POSITIONING)) {
        this.flanking = flank;
        // The lease lasts 50 ticks and is renewed by keepDestination while the move is held.
        this.slot = best; this.leaseUntil = now() + 50; return true;
      }
    }
    release("angles blocked or occupied");
    return false;
  }

  /**
   * A point is taken if any guard within 1.5 blocks of height stands within a block of it, or an
   * ally with a live lease is heading within a block of it.
   */
  private boolean blockedByGuard(final Vec3 point) {
    for (final DwarfGuardEntity other : this.neighbors) {
      if (!other.isAlive() || other.isRemoved() || Math.abs(other.getY() - this.guard.getY()) > 1.5D) continue;
      final DwarfGuardCombatGoal goal = other.getCombatGoal();
      if (ally(other) && goal != null && goal.opponent == this.opponent && goal.leaseUntil > now() && goal.destination != null
          && goal.destination.distanceToSqr(point) < 1.0D) return true;
      if (other.distanceToSqr(point) < 1.0D) return true;
    }
    return false;
  }

  /**
   * Returns true while the current move should continue, and the caller then skips new pathing.
   */
  private boolean keepDestination() {
    if (this.destination == null) return false;
    if (this.slot >= 0) this.leaseUntil = now() + 50;
    // Arrival is within 0.9 blocks (0.81 squared).
    if (this.guard.distanceToSqr(this.destination) < 0.81D) {
      this.failedPaths = Math.max(0, this.failedPaths - 1);
      this.guard.getNavigation().stop();
      // At the retreat point the guard holds only while the target stays over 3 blocks away.
      if (this.state == State.RETREATING) return this.opponent.distanceToSqr(this.guard) > 9D;
      // At a slot, the spot is held while it gives reach, sight and no clash, and no reposition is
      // pending.
      if (hasMeleeReach(this.guard.position(), this.opponent) && now() >= this.repositionUntil
          && !blockedByGuard(this.destination) && this.guard.getSensing().hasLineOfSight(this.opponent)) return true;
      this.destination = null; return false;
    }
    if (this.guard.position().distanceToSqr(this.progress) >= 0.25D) { this.progress = this.guard.position(); this.progressAt = now(); }
    // A move fails after 60 ticks, 24 ticks without half a block of progress, or finished
    // navigation short of the point.
    if (now() >= this.destinationUntil || now() - this.progressAt >= 24 || this.guard.getNavigation().isDone()) {
      fail("position timed out or path stalled"); return false;
    }
    // Approach moves are abandoned once the target has moved more than a block from where it was
    // when pathed.
    if (blockedByGuard(this.destination) || (this.state != State.RETREATING && this.pathedTarget != null
        && this.pathedTarget.distanceToSqr(this.lastSeen) > 1D)) {
      release("position occupied or target moved");
      this.guard.getNavigation().stop();
      return false;
    }
    return true;
  }

  private boolean moveTo(final Vec3 point, final State nextState) {
    final BlockPos base = BlockPos.containing(point);
    if (!this.guard.level().hasChunkAt(base)) return false;
    final BlockPos home = DwarfVillageRestrictionHandler.getColony(this.guard);
    // Points over 100 blocks from the colony centre are refused.
    if (home != null && point.distanceToSqr(Vec3.atCenterOf(home)) > 10_000D) return false;
    BlockPos floor = null;
    // Scans from one block above down to two below for a cell with a solid block beneath, no
    // fluid, and room for the guard's box.
    for (int dy = 1; dy >= -2; --dy) {
      final BlockPos pos = base.offset(0, dy, 0);
      if (this.guard.level().getBlockState(pos.below()).isSolidRender(this.guard.level(), pos.below())
          && this.guard.level().getFluidState(pos).isEmpty() && this.guard.level().noCollision(this.guard, this.guard.getBoundingBox()
          .move(Vec3.atBottomCenterOf(pos).subtract(this.guard.position())))) { floor = pos; break; }
    }
    if (floor == null) return false;
    final Path path = this.guard.getNavigation().createPath(floor, 0);
    return followPath(path, point, nextState);
  }

  private boolean followPath(final Path path, final Vec3 point, final State nextState) {
    if (path == null || path.getEndNode() == null) return false;
    final Vec3 end = Vec3.atBottomCenterOf(path.getEndNode().asBlockPos());
    // A distant approach is an engage move toward a point over 12 blocks away whose path end gets
    // clearly closer; partial paths are accepted for it.
    final boolean distantApproach = nextState == State.ENGAGING && this.guard.distanceToSqr(point) > 144D
        && end.distanceToSqr(point) + 4D < this.guard.distanceToSqr(point);
    if (!path.canReach() && !distantApproach) return false;
    // A normal approach needs melee reach from the path end when the target is visible, or an end
    // within 2 blocks of the point when it is not.
    if (nextState == State.ENGAGING && !distantApproach
        && (this.guard.getSensing().hasLineOfSight(this.opponent) ? !hasMeleeReach(end, this.opponent)
        : end.distanceToSqr(point) >= 4D)) return false;
    // Slot moves need an end within 2.5 blocks of the target and reject a near-zero move while out
    // of reach.
    if (nextState == State.POSITIONING && (end.distanceToSqr(this.lastSeen) >= 6.25D
        || (this.guard.distanceToSqr(end) < 0.81D && !hasMeleeReach(this.guard.position(), this.opponent)))) return false;
    if (nextState != State.ENGAGING && blockedByGuard(end)) return false;
    final double speed = 1.4D;
    if (!this.guard.getNavigation().moveTo(path, speed)) return false;
    this.flanking = false;
    setSprint(false);
    this.destination = end; this.pathedTarget = this.lastSeen;
    // Every accepted move has a 60 tick deadline and restarts stall tracking.
    this.destinationUntil = now() + 60; this.progress = this.guard.position(); this.progressAt = now();
    this.state = nextState;
    return true;
  }

  /**
   * Clearing slot and lease frees the angle for allies at once.
   */
  private void release(final String why) { this.flanking = false; setSprint(false); this.slot = -1; this.leaseUntil = 0; this.destination = null; this.reason = why; }

  private void fail(final String why) {
    // The failed slot is avoided for 40 ticks.
    this.avoidSlot = this.slot;
    this.avoidUntil = now() + 40;
    release(why);
    this.guard.getNavigation().stop();
    // A second consecutive failure starts a cover wait of 100 to 119 ticks from the current spot,
    // with the first reach recheck 20 ticks later.
    if (++this.failedPaths >= 2) {
      this.waitUntil = now() + 100 + Math.floorMod(this.guard.getId(), 20);
      this.coverOrigin = this.guard.position();
      this.nextCoverSearch = now();
      this.nextReachCheck = now() + 20;
      this.failedPaths = 0;
      this.state = State.WAITING;
    }
  }

  private boolean shouldReturn(final LivingEntity target) {
    final BlockPos home = DwarfVillageRestrictionHandler.getColony(this.guard);
    if (home == null) { this.outsideSince = 0; return false; }
    final double targetDistance = target.distanceToSqr(Vec3.atCenterOf(home));
    // The allowed target distance from the colony centre is 80 blocks when the guard trails by
    // over 12 blocks, else 96. Example: trailing by 20 with the target 90 blocks out means
    // outside.
    final double limit = this.guard.distanceToSqr(target) > 144D ? 80D : 96D;
    if (targetDistance <= limit * limit && this.guard.distanceToSqr(Vec3.atCenterOf(home)) <= 10_000D) {
      this.outsideSince = 0; return false;
    }
    if (this.outsideSince == 0L) this.outsideSince = now();
    // Pursuit is abandoned after 40 to 79 ticks outside, staggered by id.
    if (now() - this.outsideSince < 40 + Math.floorMod(this.guard.getId(), 40)) return false;
    // The walk home may last up to 400 ticks.
    this.returnHome = home; this.returnUntil = now() + 400; this.progress = this.guard.position(); this.progressAt = now();
    release("pursuit outside colony");
    this.guard.setTarget(null); this.guard.setAggressive(false); this.guard.getNavigation().stop();
    this.state = State.RETURNING; this.nextDecision = now(); return true;
  }

  private void tickReturn() {
    this.state = State.RETURNING;
    if (now() < this.nextDecision) return;
    // Home paths are reissued every 40 to 49 ticks.
    this.nextDecision = now() + 40 + Math.floorMod(this.guard.getId(), 10);
    if (this.guard.position().distanceToSqr(this.progress) >= 1D) { this.progress = this.guard.position(); this.progressAt = now(); }
    else if (now() - this.progressAt >= 100) { this.guard.getNavigation().stop(); this.nextDecision = now() + 80; this.progressAt = now(); this.reason = "home path stalled; retry delayed"; return; }
    final Path path = this.guard.getNavigation().createPath(this.returnHome, 2);
    if (path == null || !this.guard.getNavigation().moveTo(path, 1.4D)) this.reason = "home path unavailable";
  }

  public Component debugState() {
    final LivingEntity target = this.guard.getTarget();
    return Component.translatable("command.dwarfs_tyranny.state." + (isReturning() || this.guard.isReturningFromColonyAlert() ? "returning" : target == null ? "idle" : this.state.name().toLowerCase(Locale.ROOT)));
  }

  public Component debugComponent() {
    final LivingEntity target = this.guard.getTarget();
    // Runs of characters outside a to z become underscores, so "retreat blocked; defending" maps
    // to "retreat_blocked_defending".
    final String reasonKey = this.reason.replaceAll("[^a-z]+", "_");
    // The slot is shown as -1 once its lease has expired.
    return Component.translatable("command.dwarfs_tyranny.ai.combat", debugState(), this.slot >= 0 && this.leaseUntil > now() ? this.slot : -1,
        String.valueOf(this.destination), target == null ? CommandSupport.state("none") : target.getDisplayName(),
        target == null ? 0F : this.guard.distanceTo(target), this.guard.getHealth(), this.guard.getMaxHealth(), now() < this.retreatUntil,
        this.meleeMemory, this.fleeingMemory, this.rangedMemory, this.failedPaths, Component.translatable("command.dwarfs_tyranny.ai.reason." + reasonKey))
        .append(Component.translatable("command.dwarfs_tyranny.ai.cooldowns", Math.max(0L, this.nextAttack - now()),
            Math.max(0L, this.nextRetreat - now()), Math.max(0L, this.waitUntil - now())));
  }

  /**
   * Plain-text variant of debugComponent, adding the slot angle as slot times 45 degrees.
   */
  public String debugInfo() {
    final LivingEntity target = this.guard.getTarget();
    return "state=" + (isReturning() || this.guard.isReturningFromColonyAlert() ? "RETURNING" : target == null ? "IDLE" : this.state) +
        " slot=" + (this.slot >= 0 && this.leaseUntil > now() ? this.slot + " (" + this.slot * 45 + " deg)" : "none") +
        " position=" + this.destination + " target=" + (target == null ? "none" : target.getName().getString() + "#" + target.getId()) +
        " HP=" + this.guard.getHealth() + "/" + this.guard.getMaxHealth() + " retreat=" + (now() < this.retreatUntil) +
        " memory[melee/flee/ranged]=" + this.meleeMemory + "/" + this.fleeingMemory + "/" + this.rangedMemory +
        " failures=" + this.failedPaths + " reason=" + this.reason;
  }
}
