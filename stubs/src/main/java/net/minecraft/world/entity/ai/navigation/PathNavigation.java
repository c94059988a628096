// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

// Follows the nodes of the path its PathFinder makes, steering through the mob's MoveControl.
public abstract class PathNavigation {
	protected final Mob mob;
	protected final Level level;
	protected Path path;
	protected double speedModifier;
	protected int tick;
	protected int lastStuckCheck;
	protected Vec3 lastStuckCheckPos = Vec3.ZERO;
	protected boolean isStuck;
	protected NodeEvaluator nodeEvaluator;
	protected float maxDistanceToWaypoint = 0.5F;
	private BlockPos targetPos;
	private int reachRange;
	private float maxVisitedNodesMultiplier = 1.0F;
	private final PathFinder pathFinder;

	public PathNavigation(Mob mob, Level level) {
		this.mob = mob;
		this.level = level;
		int maxVisitedNodes = Mth.floor(mob.getAttributeBaseValue(Attributes.FOLLOW_RANGE) * 16.0);
		this.pathFinder = this.createPathFinder(maxVisitedNodes);
	}

	protected abstract PathFinder createPathFinder(int maxVisitedNodes);

	protected abstract Vec3 getTempMobPos();

	protected abstract boolean canUpdatePath();

	public void setSpeedModifier(double speedModifier) {
		this.speedModifier = speedModifier;
	}

	public BlockPos getTargetPos() {
		return this.targetPos;
	}

	public void recomputePath() {
		// Recomputes on every call, unlike the game, which recomputes at most once per 20 game
		// ticks and otherwise defers the work to a later tick.
		if (this.targetPos != null) {
			this.path = null;
			this.path = this.createPath(this.targetPos, this.reachRange);
		}
	}

	public final Path createPath(double x, double y, double z, int accuracy) {
		return this.createPath(BlockPos.containing(x, y, z), accuracy);
	}

	public Path createPath(BlockPos pos, int accuracy) {
		return this.createPath(ImmutableSet.of(pos), 8, false, accuracy);
	}

	public Path createPath(Set<BlockPos> targets, int accuracy) {
		return this.createPath(targets, 8, false, accuracy);
	}

	public Path createPath(Entity entity, int accuracy) {
		return this.createPath(ImmutableSet.of(entity.blockPosition()), 16, true, accuracy);
	}

	protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUp, int accuracy) {
		return this.createPath(targets, regionOffset, offsetUp, accuracy, (float) this.mob.getAttributeValue(Attributes.FOLLOW_RANGE));
	}

	protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUp, int accuracy, float followRange) {
		if (targets.isEmpty() || this.mob.getY() < this.level.getMinBuildHeight() || !this.canUpdatePath()) return null;
		if (this.path != null && !this.path.isDone() && targets.contains(this.targetPos)) return this.path;
		BlockPos start = offsetUp ? this.mob.blockPosition().above() : this.mob.blockPosition();
		int radius = (int) (followRange + regionOffset);
		PathNavigationRegion region = new PathNavigationRegion(this.level, start.offset(-radius, -radius, -radius), start.offset(radius, radius, radius));
		Path path = this.pathFinder.findPath(region, this.mob, targets, followRange, accuracy, this.maxVisitedNodesMultiplier);
		if (path != null && path.getTarget() != null) {
			this.targetPos = path.getTarget();
			this.reachRange = accuracy;
			this.resetStuckTimeout();
		}
		return path;
	}

	public boolean moveTo(double x, double y, double z, double speed) {
		return this.moveTo(this.createPath(x, y, z, 1), speed);
	}

	public boolean moveTo(Entity entity, double speed) {
		Path path = this.createPath(entity, 1);
		return path != null && this.moveTo(path, speed);
	}

	public boolean moveTo(Path path, double speed) {
		if (path == null) {
			this.path = null;
			return false;
		}
		if (!path.sameAs(this.path)) this.path = path;
		if (this.isDone()) return false;
		if (this.path.getNodeCount() <= 0) return false;
		this.speedModifier = speed;
		this.lastStuckCheck = this.tick;
		this.lastStuckCheckPos = this.getTempMobPos();
		return true;
	}

	public Path getPath() {
		return this.path;
	}

	public void tick() {
		this.tick++;
		if (this.isDone()) return;
		if (this.canUpdatePath()) this.followThePath();
		if (!this.isDone()) {
			Vec3 next = this.path.getNextEntityPos(this.mob);
			// Steers at the node's own height; the game first adjusts it to the floor level at
			// that block.
			this.mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, this.speedModifier);
		}
	}

	protected void followThePath() {
		Vec3 pos = this.getTempMobPos();
		this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
		BlockPos next = this.path.getNextNodePos();
		double dx = Math.abs(this.mob.getX() - (next.getX() + 0.5));
		double dy = Math.abs(this.mob.getY() - next.getY());
		double dz = Math.abs(this.mob.getZ() - (next.getZ() + 0.5));
		// Advances only on reaching the node, whereas the game also skips ahead when it may cut
		// the corner toward the following node.
		if (dx < this.maxDistanceToWaypoint && dz < this.maxDistanceToWaypoint && dy < 1.0) this.path.advance();
		this.doStuckDetection(pos);
	}

	// Plain stuck check: every 100 ticks the mob must have covered a quarter of what its speed allows.
	protected void doStuckDetection(Vec3 pos) {
		if (this.tick - this.lastStuckCheck > 100) {
			float speed = this.mob.getSpeed() >= 1.0F ? this.mob.getSpeed() : this.mob.getSpeed() * this.mob.getSpeed();
			// A mob that has moved far enough keeps isStuck set here, where the game clears it;
			// the game also times out a path whose next node takes too long to reach.
			if (pos.distanceToSqr(this.lastStuckCheckPos) < Math.pow(speed * 100.0F * 0.25F, 2.0)) {
				this.isStuck = true;
				this.stop();
			}
			this.lastStuckCheck = this.tick;
			this.lastStuckCheckPos = pos;
		}
	}

	protected void resetStuckTimeout() {
		this.isStuck = false;
		this.lastStuckCheck = this.tick;
		this.lastStuckCheckPos = this.getTempMobPos();
	}

	public boolean isDone() {
		return this.path == null || this.path.isDone();
	}

	public boolean isStuck() {
		return this.isStuck;
	}

	public void stop() {
		this.path = null;
	}

	public NodeEvaluator getNodeEvaluator() {
		return this.nodeEvaluator;
	}

	public void setCanFloat(boolean canFloat) {
		this.nodeEvaluator.setCanFloat(canFloat);
	}

	public boolean canCutCorner(PathType pathType) {
		return pathType != PathType.DANGER_FIRE && pathType != PathType.DANGER_OTHER && pathType != PathType.WALKABLE_DOOR;
	}
}
