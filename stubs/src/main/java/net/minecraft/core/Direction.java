// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
	DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
	UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
	NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
	SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
	WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
	EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

	private final int data3d;
	private final int oppositeIndex;
	private final int data2d;
	private final String name;
	private final AxisDirection axisDirection;
	private final Axis axis;
	private final Vec3i normal;

	Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
		this.data3d = data3d;
		this.oppositeIndex = oppositeIndex;
		this.data2d = data2d;
		this.name = name;
		this.axisDirection = axisDirection;
		this.axis = axis;
		this.normal = normal;
	}

	public int get3DDataValue() {
		return data3d;
	}

	public static Direction from3DDataValue(int value) {
		return values()[Math.abs(value % 6)];
	}

	public static Direction from2DDataValue(int value) {
		for (Direction d : Plane.HORIZONTAL)
			if (d.data2d == Math.abs(value % 4))
				return d;
		return NORTH;
	}

	public static Direction byName(String name) {
		for (Direction d : values())
			if (d.name.equals(name))
				return d;
		return null;
	}

	public static Direction fromDelta(int x, int y, int z) {
		for (Direction d : values())
			if (d.normal.getX() == x && d.normal.getY() == y && d.normal.getZ() == z)
				return d;
		return null;
	}

	public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
		for (Direction d : values())
			if (d.axis == axis && d.axisDirection == axisDirection)
				return d;
		throw new IllegalArgumentException("No such direction: " + axis + " " + axisDirection);
	}

	public static Direction fromYRot(double yRot) {
		return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
	}

	public static Direction getNearest(double x, double y, double z) {
		Direction best = NORTH;
		// For a zero vector every dot is 0, so DOWN wins here; the game starts from a small
		// positive floor and returns NORTH.
		double bestDot = -Double.MAX_VALUE;
		for (Direction d : values()) {
			double dot = x * d.normal.getX() + y * d.normal.getY() + z * d.normal.getZ();
			if (dot > bestDot) {
				bestDot = dot;
				best = d;
			}
		}
		return best;
	}

	/** The six directions, the one the entity looks along most first. */
	public static Direction[] orderedByNearest(net.minecraft.world.entity.Entity entity) {
		net.minecraft.world.phys.Vec3 look = entity.getLookAngle();
		Direction[] order = values().clone();
		java.util.Arrays.sort(order, java.util.Comparator.comparingDouble(d -> -(look.x * d.normal.getX() + look.y * d.normal.getY() + look.z * d.normal.getZ())));
		return order;
	}

	public float toYRot() {
		return (data2d & 3) * 90;
	}

	public Direction getOpposite() {
		return values()[oppositeIndex];
	}

	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	public Direction getCounterClockWise() {
		return getClockWise().getOpposite();
	}

	public Axis getAxis() {
		return axis;
	}

	public Vec3i getNormal() {
		return normal;
	}

	public int getStepX() {
		return normal.getX();
	}

	public int getStepY() {
		return normal.getY();
	}

	public int getStepZ() {
		return normal.getZ();
	}

	public String getName() {
		return name;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Axis implements StringRepresentable, Predicate<Direction> {
		X("x"), Y("y"), Z("z");

		private final String name;

		Axis(String name) {
			this.name = name;
		}

		public boolean isVertical() {
			return this == Y;
		}

		public double choose(double x, double y, double z) {
			return this == X ? x : this == Y ? y : z;
		}

		@Override
		public String getSerializedName() {
			return name;
		}

		@Override
		public boolean test(Direction direction) {
			return direction != null && direction.getAxis() == this;
		}
	}

	public enum AxisDirection {
		POSITIVE, NEGATIVE
	}

	public enum Plane implements Iterable<Direction>, Predicate<Direction> {
		HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

		private final List<Direction> faces;

		Plane(List<Direction> faces) {
			this.faces = faces;
		}

		@Override
		public boolean test(Direction direction) {
			return faces.contains(direction);
		}

		@Override
		public Iterator<Direction> iterator() {
			return faces.iterator();
		}
	}
}
