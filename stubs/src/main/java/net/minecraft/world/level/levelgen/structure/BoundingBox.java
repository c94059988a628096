// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

// A box of blocks; both corners are inclusive.
public class BoundingBox {
	private final int minX;
	private final int minY;
	private final int minZ;
	private final int maxX;
	private final int maxY;
	private final int maxZ;

	public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		this.minX = Math.min(minX, maxX);
		this.minY = Math.min(minY, maxY);
		this.minZ = Math.min(minZ, maxZ);
		this.maxX = Math.max(minX, maxX);
		this.maxY = Math.max(minY, maxY);
		this.maxZ = Math.max(minZ, maxZ);
	}

	public int minX() {
		return minX;
	}

	public int minY() {
		return minY;
	}

	public int minZ() {
		return minZ;
	}

	public int maxX() {
		return maxX;
	}

	public int maxY() {
		return maxY;
	}

	public int maxZ() {
		return maxZ;
	}

	public int getXSpan() {
		return maxX - minX + 1;
	}

	public int getYSpan() {
		return maxY - minY + 1;
	}

	public int getZSpan() {
		return maxZ - minZ + 1;
	}

	public boolean intersects(BoundingBox box) {
		return maxX >= box.minX && minX <= box.maxX && maxZ >= box.minZ && minZ <= box.maxZ && maxY >= box.minY && minY <= box.maxY;
	}

	public boolean isInside(BlockPos pos) {
		return pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ && pos.getY() >= minY && pos.getY() <= maxY;
	}

	public BoundingBox inflatedBy(int amount) {
		return new BoundingBox(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
	}

	/**
	 * Returns a new box and leaves this one unchanged, unlike the game, which widens this box in
	 * place and returns it; a caller that ignores the result sees no change here.
	 */
	public BoundingBox encapsulate(BoundingBox box) {
		return new BoundingBox(Math.min(minX, box.minX), Math.min(minY, box.minY), Math.min(minZ, box.minZ), Math.max(maxX, box.maxX), Math.max(maxY, box.maxY), Math.max(maxZ, box.maxZ));
	}

	public BlockPos getCenter() {
		return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
	}
}
