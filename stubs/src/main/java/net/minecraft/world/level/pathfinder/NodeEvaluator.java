// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

/** Tells a path search which cells a mob can move between, and what each cell is to it. */
public abstract class NodeEvaluator {
	protected PathfindingContext currentContext;
	protected Mob mob;
	protected final Long2ObjectOpenHashMap<Node> nodes = new Long2ObjectOpenHashMap<>();
	protected int entityWidth;
	protected int entityHeight;
	protected int entityDepth;
	protected boolean canPassDoors;
	protected boolean canOpenDoors;
	protected boolean canFloat;
	protected boolean canWalkOverFences;

	public void prepare(PathNavigationRegion level, Mob mob) {
		this.currentContext = new PathfindingContext(level, mob);
		this.mob = mob;
		this.nodes.clear();
		this.entityWidth = Mth.floor(mob.getBbWidth() + 1.0F);
		this.entityHeight = Mth.floor(mob.getBbHeight() + 1.0F);
		this.entityDepth = Mth.floor(mob.getBbWidth() + 1.0F);
	}

	public void done() {
		this.currentContext = null;
		this.mob = null;
	}

	protected Node getNode(BlockPos pos) {
		return getNode(pos.getX(), pos.getY(), pos.getZ());
	}

	protected Node getNode(int x, int y, int z) {
		return nodes.computeIfAbsent(BlockPos.asLong(x, y, z), key -> new Node(x, y, z));
	}

	public abstract Node getStart();

	public abstract Target getTarget(double x, double y, double z);

	protected Target getTargetNodeAt(double x, double y, double z) {
		return new Target(getNode(Mth.floor(x), Mth.floor(y), Mth.floor(z)));
	}

	public abstract int getNeighbors(Node[] output, Node node);

	public abstract PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob);

	public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);

	public PathType getPathType(Mob mob, BlockPos pos) {
		return getPathType(new PathfindingContext(mob.level(), mob), pos.getX(), pos.getY(), pos.getZ());
	}

	public void setCanPassDoors(boolean canPassDoors) {
		this.canPassDoors = canPassDoors;
	}

	public void setCanOpenDoors(boolean canOpenDoors) {
		this.canOpenDoors = canOpenDoors;
	}

	public void setCanFloat(boolean canFloat) {
		this.canFloat = canFloat;
	}

	public void setCanWalkOverFences(boolean canWalkOverFences) {
		this.canWalkOverFences = canWalkOverFences;
	}

	public boolean canPassDoors() {
		return canPassDoors;
	}

	public boolean canOpenDoors() {
		return canOpenDoors;
	}

	public boolean canFloat() {
		return canFloat;
	}
}
