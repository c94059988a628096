// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
	public static final Vec3i ZERO = new Vec3i(0, 0, 0);
	private int x;
	private int y;
	private int z;

	public Vec3i(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	protected Vec3i setX(int x) {
		this.x = x;
		return this;
	}

	protected Vec3i setY(int y) {
		this.y = y;
		return this;
	}

	protected Vec3i setZ(int z) {
		this.z = z;
		return this;
	}

	public double distSqr(Vec3i other) {
		return distToLowCornerSqr(other.getX(), other.getY(), other.getZ());
	}

	public double distToLowCornerSqr(double x, double y, double z) {
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distToCenterSqr(double x, double y, double z) {
		double dx = this.x + 0.5 - x, dy = this.y + 0.5 - y, dz = this.z + 0.5 - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distToCenterSqr(Position position) {
		return distToCenterSqr(position.x(), position.y(), position.z());
	}

	public int distManhattan(Vec3i other) {
		return Math.abs(other.getX() - x) + Math.abs(other.getY() - y) + Math.abs(other.getZ() - z);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof Vec3i v && v.getX() == x && v.getY() == y && v.getZ() == z);
	}

	@Override
	public int hashCode() {
		return (y + z * 31) * 31 + x;
	}

	@Override
	public int compareTo(Vec3i o) {
		return y != o.getY() ? Integer.compare(y, o.getY()) : z != o.getZ() ? Integer.compare(z, o.getZ()) : Integer.compare(x, o.getX());
	}

	@Override
	public String toString() {
		// Writes "[1, 2, 3]" for x=1, y=2, z=3, whereas the game's class writes the named form
		// "Vec3i{x=1, y=2, z=3}".
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
