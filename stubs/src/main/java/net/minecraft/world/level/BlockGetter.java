// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
	BlockEntity getBlockEntity(BlockPos pos);

	BlockState getBlockState(BlockPos pos);

	FluidState getFluidState(BlockPos pos);

	default int getMaxLightLevel() {
		return 15;
	}

	/** Walks the cells the segment crosses, in order, and returns the first shape it hits. */
	default BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 delta = to.subtract(from);
		// The miss face here points along the ray, from start toward end. The game's clip takes
		// the nearest direction of from minus to, which is the opposite face.
		Direction missFace = Direction.getNearest(delta.x, delta.y, delta.z);
		if (from.equals(to)) return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
		int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
		int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
		double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
		double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
		double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
		double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.x - x) : from.x - x);
		double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.y - y) : from.y - y);
		double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.z - z) : from.z - z);
		while (true) {
			BlockPos pos = new BlockPos(x, y, z);
			BlockHitResult hit = clipCell(context, pos, from, to);
			if (hit != null) return hit;
			if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
			if (tMaxX < tMaxY && tMaxX < tMaxZ) {
				x += stepX;
				tMaxX += tDeltaX;
			} else if (tMaxY < tMaxZ) {
				y += stepY;
				tMaxY += tDeltaY;
			} else {
				z += stepZ;
				tMaxZ += tDeltaZ;
			}
		}
		return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
	}

	private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
		BlockHitResult blockHit = null;
		VoxelShape shape = context.getBlockShape(getBlockState(pos), this, pos);
		// This clips the block shape directly. The game also checks the block's interaction shape
		// and may take that shape's face instead.
		if (!shape.isEmpty()) blockHit = shape.clip(from, to, pos);
		BlockHitResult fluidHit = null;
		VoxelShape fluidShape = context.getFluidShape(getFluidState(pos), this, pos);
		if (!fluidShape.isEmpty()) fluidHit = fluidShape.clip(from, to, pos);
		if (blockHit == null) return fluidHit;
		if (fluidHit == null) return blockHit;
		return blockHit.getLocation().distanceToSqr(from) <= fluidHit.getLocation().distanceToSqr(from) ? blockHit : fluidHit;
	}
}
