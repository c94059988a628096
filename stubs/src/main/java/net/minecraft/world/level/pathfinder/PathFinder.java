// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

/** A* over the node evaluator's cells, within a node budget and a walking range. */
public class PathFinder {
	private final Node[] neighbors = new Node[32];
	private final int maxVisitedNodes;
	private final NodeEvaluator nodeEvaluator;

	public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
		this.nodeEvaluator = nodeEvaluator;
		this.maxVisitedNodes = maxVisitedNodes;
	}

	public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targetPositions, float maxRange, int accuracy, float searchDepthMultiplier) {
		nodeEvaluator.prepare(region, mob);
		try {
			Node start = nodeEvaluator.getStart();
			if (start == null) return null;
			Map<Target, BlockPos> targets = new LinkedHashMap<>();
			for (BlockPos pos : targetPositions) targets.put(nodeEvaluator.getTarget(pos.getX(), pos.getY(), pos.getZ()), pos);
			return search(start, targets, maxRange, accuracy, searchDepthMultiplier);
		} finally {
			nodeEvaluator.done();
		}
	}

	private Path search(Node start, Map<Target, BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
		PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(node -> node.f));
		start.g = 0.0F;
		start.h = heuristic(start, targets.keySet());
		start.f = start.h;
		start.heapIdx = 0;
		open.add(start);
		int budget = (int) (maxVisitedNodes * searchDepthMultiplier);
		int visited = 0;
		Node reachedNode = null;
		Target reachedTarget = null;
		while (!open.isEmpty() && visited < budget) {
			Node current = open.poll();
			current.heapIdx = -1;
			current.closed = true;
			visited++;
			// The search stops at the first target within accuracy. The game marks every target in
			// range as reached and returns the shortest of their paths.
			for (Target target : targets.keySet()) {
				if (current.distanceManhattan(target) <= accuracy) {
					reachedNode = current;
					reachedTarget = target;
					break;
				}
			}
			if (reachedNode != null) break;
			if (current.distanceTo(start) >= maxRange) continue;
			int count = nodeEvaluator.getNeighbors(neighbors, current);
			for (int i = 0; i < count; i++) {
				Node neighbour = neighbors[i];
				if (neighbour.closed) continue;
				float step = current.distanceTo(neighbour);
				float walked = current.walkedDistance + step;
				float g = current.g + step + neighbour.costMalus;
				if (walked >= maxRange || neighbour.inOpenSet() && g >= neighbour.g) continue;
				neighbour.walkedDistance = walked;
				neighbour.cameFrom = current;
				neighbour.g = g;
				neighbour.h = heuristic(neighbour, targets.keySet()) * 1.5F;
				neighbour.f = neighbour.g + neighbour.h;
				if (neighbour.inOpenSet()) open.remove(neighbour);
				neighbour.heapIdx = 0;
				open.add(neighbour);
			}
		}
		if (reachedNode != null) return reconstruct(reachedNode, targets.get(reachedTarget), true);
		Target closest = null;
		for (Target target : targets.keySet()) {
			if (target.getBestNode() != null && (closest == null || target.getBestNode().distanceTo(target) < closest.getBestNode().distanceTo(closest))) closest = target;
		}
		return closest == null ? null : reconstruct(closest.getBestNode(), targets.get(closest), false);
	}

	private static float heuristic(Node node, Set<Target> targets) {
		float best = Float.MAX_VALUE;
		for (Target target : targets) {
			float distance = node.distanceTo(target);
			target.updateBest(distance, node);
			best = Math.min(best, distance);
		}
		return best;
	}

	private static Path reconstruct(Node end, BlockPos target, boolean reached) {
		List<Node> nodes = new ArrayList<>();
		for (Node node = end; node != null; node = node.cameFrom) nodes.add(0, node);
		return new Path(nodes, target, reached);
	}
}
