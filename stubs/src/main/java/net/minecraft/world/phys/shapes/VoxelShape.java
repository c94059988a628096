// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape held as a plain list of boxes in block-local coordinates (no voxel grid). */
public class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	public List<AABB> toAabbs() {
		return boxes;
	}

	public AABB bounds() {
		AABB out = boxes.get(0);
		for (AABB box : boxes) out = out.minmax(box);
		return out;
	}

	public double max(Direction.Axis axis) {
		return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
	}

	/**
	 * Returns this shape with its boxes unchanged, unlike the game's optimize, which builds a copy
	 * merged into fewer boxes.
	 */
	public VoxelShape optimize() {
		return this;
	}

	/** The nearest box of this shape (placed at pos) that the segment from..to enters. */
	public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
		BlockHitResult best = null;
		double bestDist = Double.MAX_VALUE;
		for (AABB local : boxes) {
			AABB box = local.move(pos);
			if (box.contains(from)) {
				return new BlockHitResult(from, Direction.getNearest(to.x - from.x, to.y - from.y, to.z - from.z).getOpposite(), pos, true);
			}
			var hit = box.clip(from, to);
			if (hit.isEmpty()) continue;
			double dist = hit.get().distanceToSqr(from);
			Direction face = box.entryFace(from, to);
			if (face != null && dist < bestDist) {
				bestDist = dist;
				best = new BlockHitResult(hit.get(), face, pos, false);
			}
		}
		return best;
	}
}
