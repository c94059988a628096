// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** One cell of a path search: its costs so far and the cell it was reached from. */
public class Node {
	public final int x;
	public final int y;
	public final int z;
	public int heapIdx = -1;
	public float g;
	public float h;
	public float f;
	public Node cameFrom;
	public boolean closed;
	public float walkedDistance;
	public float costMalus;
	public PathType type = PathType.BLOCKED;

	public Node(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float distanceTo(Node other) {
		return (float) Math.sqrt(distanceToSqr(other));
	}

	public float distanceToSqr(Node other) {
		float dx = other.x - x, dy = other.y - y, dz = other.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public float distanceManhattan(Node other) {
		return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
	}

	public BlockPos asBlockPos() {
		return new BlockPos(x, y, z);
	}

	public boolean inOpenSet() {
		return heapIdx >= 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Node node && node.x == x && node.y == y && node.z == z;
	}

	@Override
	public int hashCode() {
		return (y & 0xFF) | (x & 0x7FFF) << 8 | (z & 0x7FFF) << 24 | (x < 0 ? Integer.MIN_VALUE : 0) | (z < 0 ? 32768 : 0);
	}

	@Override
	public String toString() {
		return "Node{x=" + x + ", y=" + y + ", z=" + z + "}";
	}
}
