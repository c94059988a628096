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

	/** No door exists here (none is registered), so no search asks about them. */
	public void setCanPassDoors(boolean canPassDoors) {
	}

	/**
	 * The flag is dropped; the game keeps it for door checks.
	 */
	public void setCanOpenDoors(boolean canOpenDoors) {
	}

	/** Searches here do not float through water, so this changes nothing. */
	public void setCanFloat(boolean canFloat) {
	}
}
