// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A found path: its nodes, how far along a mob is, where it was heading and whether it gets there. */
public class Path {
	private final List<Node> nodes;
	private final BlockPos target;
	private final boolean reached;
	private int nextNodeIndex;

	public Path(List<Node> nodes, BlockPos target, boolean reached) {
		this.nodes = nodes;
		this.target = target;
		this.reached = reached;
	}

	public void advance() {
		nextNodeIndex++;
	}

	public boolean isDone() {
		return nextNodeIndex >= nodes.size();
	}

	public Node getEndNode() {
		return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
	}

	public Node getNode(int index) {
		return nodes.get(index);
	}

	public int getNodeCount() {
		return nodes.size();
	}

	public int getNextNodeIndex() {
		return nextNodeIndex;
	}

	/** Where an entity of this width stands on the given node: the middle of the cells it covers. */
	public Vec3 getEntityPosAtNode(Entity entity, int index) {
		Node node = nodes.get(index);
		double offset = (int) (entity.getBbWidth() + 1.0F) * 0.5;
		return new Vec3(node.x + offset, node.y, node.z + offset);
	}

	public Vec3 getNextEntityPos(Entity entity) {
		return getEntityPosAtNode(entity, nextNodeIndex);
	}

	public BlockPos getNextNodePos() {
		return nodes.get(nextNodeIndex).asBlockPos();
	}

	public boolean sameAs(Path other) {
		if (other == null || other.nodes.size() != nodes.size()) return false;
		for (int i = 0; i < nodes.size(); i++) if (!nodes.get(i).equals(other.nodes.get(i))) return false;
		return true;
	}

	public boolean canReach() {
		return reached;
	}

	public BlockPos getTarget() {
		return target;
	}

	@Override
	public String toString() {
		return "Path(length=" + nodes.size() + ")";
	}
}
