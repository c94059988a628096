// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape EMPTY = new VoxelShape(List.of());
	private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

	public static VoxelShape empty() {
		return EMPTY;
	}

	public static VoxelShape block() {
		return BLOCK;
	}

	/**
	 * Min values are not checked against max values here; the game's Shapes.box throws
	 * IllegalArgumentException when a minimum exceeds its maximum.
	 */
	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return create(new AABB(x1, y1, z1, x2, y2, z2));
	}

	/**
	 * A flat or zero-size box still gives a non-empty shape here, while the game's create returns
	 * the empty shape for such a box.
	 */
	public static VoxelShape create(AABB box) {
		return new VoxelShape(List.of(box));
	}

	/** Union as the list of both shapes' boxes (overlaps are not merged). */
	public static VoxelShape or(VoxelShape first, VoxelShape... others) {
		List<AABB> boxes = new ArrayList<>(first.toAabbs());
		for (VoxelShape other : others) boxes.addAll(other.toAabbs());
		return new VoxelShape(boxes);
	}

	/**
	 * Combines two shapes by cutting space at every box edge of both and keeping the cells the
	 * operation keeps (each kept cell becomes a box of the result).
	 */
	public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
		// Each kept cell stays a separate box, whereas the game's join optimizes its result into
		// merged boxes.
		double[] xs = cuts(first, second, 0), ys = cuts(first, second, 1), zs = cuts(first, second, 2);
		List<AABB> boxes = new ArrayList<>();
		for (int i = 0; i + 1 < xs.length; i++) {
			for (int j = 0; j + 1 < ys.length; j++) {
				for (int k = 0; k + 1 < zs.length; k++) {
					double cx = (xs[i] + xs[i + 1]) / 2, cy = (ys[j] + ys[j + 1]) / 2, cz = (zs[k] + zs[k + 1]) / 2;
					if (op.apply(contains(first, cx, cy, cz), contains(second, cx, cy, cz))) boxes.add(new AABB(xs[i], ys[j], zs[k], xs[i + 1], ys[j + 1], zs[k + 1]));
				}
			}
		}
		return new VoxelShape(boxes);
	}

	/** Whether the shape's boxes together fill the region (tested on the cells cut by their edges). */
	public static boolean covers(VoxelShape shape, AABB region) {
		double[][] axes = new double[3][];
		for (int axis = 0; axis < 3; axis++) {
			java.util.TreeSet<Double> cuts = new java.util.TreeSet<>();
			double lo = axis == 0 ? region.minX : axis == 1 ? region.minY : region.minZ;
			double hi = axis == 0 ? region.maxX : axis == 1 ? region.maxY : region.maxZ;
			cuts.add(lo);
			cuts.add(hi);
			for (double cut : cuts(shape, shape, axis)) if (cut > lo && cut < hi) cuts.add(cut);
			axes[axis] = cuts.stream().mapToDouble(Double::doubleValue).toArray();
		}
		for (int i = 0; i + 1 < axes[0].length; i++) {
			for (int j = 0; j + 1 < axes[1].length; j++) {
				for (int k = 0; k + 1 < axes[2].length; k++) {
					if (!contains(shape, (axes[0][i] + axes[0][i + 1]) / 2, (axes[1][j] + axes[1][j + 1]) / 2, (axes[2][k] + axes[2][k + 1]) / 2)) return false;
				}
			}
		}
		return true;
	}

	private static boolean contains(VoxelShape shape, double x, double y, double z) {
		for (AABB box : shape.toAabbs()) if (box.contains(x, y, z)) return true;
		return false;
	}

	private static double[] cuts(VoxelShape first, VoxelShape second, int axis) {
		java.util.TreeSet<Double> cuts = new java.util.TreeSet<>();
		for (VoxelShape shape : new VoxelShape[] {first, second}) {
			for (AABB box : shape.toAabbs()) {
				cuts.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
				cuts.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
			}
		}
		return cuts.stream().mapToDouble(Double::doubleValue).toArray();
	}

}
