// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

/** A node a search is heading for; it remembers the searched node that came closest. */
public class Target extends Node {
	private float bestHeuristic = Float.MAX_VALUE;
	private Node bestNode;

	public Target(Node node) {
		super(node.x, node.y, node.z);
	}

	public void updateBest(float heuristic, Node node) {
		if (heuristic < bestHeuristic) {
			bestHeuristic = heuristic;
			bestNode = node;
		}
	}

	public Node getBestNode() {
		return bestNode;
	}
}
