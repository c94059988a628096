// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Walking: a mob moves to the eight cells around it on the same level when it can stand there,
 * steps up one block onto a blocked cell when there is head room, and drops down to three blocks.
 */
public class WalkNodeEvaluator extends NodeEvaluator {
	/**
	 * The drop is fixed here. The game asks the mob through getMaxFallDistance, which can allow a
	 * longer fall.
	 */
	private static final int MAX_FALL = 3;

	@Override
	public Node getStart() {
		// The start is the cell at the mob's feet, taken as it is. The game also moves up out of
		// water and down to the floor when the mob is in the air.
		BlockPos pos = BlockPos.containing(mob.getX(), mob.getY() + 0.01, mob.getZ());
		Node node = getNode(pos);
		node.type = getPathTypeOfMob(currentContext, pos.getX(), pos.getY(), pos.getZ(), mob);
		node.costMalus = mob.getPathfindingMalus(node.type);
		return node;
	}

	@Override
	public Target getTarget(double x, double y, double z) {
		return getTargetNodeAt(x, y, z);
	}

	@Override
	public int getNeighbors(Node[] output, Node node) {
		int count = 0;
		Node[] straight = new Node[4];
		Direction[] horizontal = {Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.NORTH};
		for (int i = 0; i < 4; i++) {
			Direction d = horizontal[i];
			// Here the step-up is always one block. The game allows the larger of one and the
			// floor of the mob's step height.
			Node neighbour = findAcceptedNode(node.x + d.getStepX(), node.y, node.z + d.getStepZ(), node, 1);
			straight[i] = neighbour;
			if (isNeighborValid(neighbour)) output[count++] = neighbour;
		}
		int[][] diagonals = {{0, 1}, {0, 2}, {3, 1}, {3, 2}};
		for (int[] pair : diagonals) {
			Node a = straight[pair[0]], b = straight[pair[1]];
			if (!isNeighborValid(a) || !isNeighborValid(b) || a.y != node.y || b.y != node.y) continue;
			Direction da = horizontal[pair[0]], db = horizontal[pair[1]];
			Node diagonal = findAcceptedNode(node.x + da.getStepX() + db.getStepX(), node.y, node.z + da.getStepZ() + db.getStepZ(), node, 0);
			if (isNeighborValid(diagonal) && diagonal.y == node.y) output[count++] = diagonal;
		}
		return count;
	}

	private static boolean isNeighborValid(Node node) {
		return node != null && !node.closed && node.costMalus >= 0.0F;
	}

	/**
	 * No collision box is tested here. The game also checks that the mob's box fits on the way
	 * into the new cell.
	 */
	private Node findAcceptedNode(int x, int y, int z, Node from, int stepUp) {
		if (y < currentContext.level().getMinBuildHeight()) return null;
		PathType type = getPathTypeOfMob(currentContext, x, y, z, mob);
		float malus = mob.getPathfindingMalus(type);
		if (type == PathType.OPEN) {
			for (int dy = 1; dy <= MAX_FALL + 1 && y - dy >= currentContext.level().getMinBuildHeight(); dy++) {
				PathType below = getPathTypeOfMob(currentContext, x, y - dy, z, mob);
				if (below == PathType.OPEN) continue;
				float belowMalus = mob.getPathfindingMalus(below);
				return belowMalus >= 0.0F && below != PathType.BLOCKED ? accept(x, y - dy, z, below, belowMalus) : null;
			}
			return null;
		}
		if (malus >= 0.0F && type != PathType.BLOCKED) return accept(x, y, z, type, malus);
		if (stepUp > 0 && type == PathType.BLOCKED && getPathTypeOfMob(currentContext, from.x, from.y + 1, from.z, mob) != PathType.BLOCKED) {
			PathType above = getPathTypeOfMob(currentContext, x, y + 1, z, mob);
			float aboveMalus = mob.getPathfindingMalus(above);
			if (above != PathType.OPEN && above != PathType.BLOCKED && aboveMalus >= 0.0F) return accept(x, y + 1, z, above, aboveMalus);
		}
		return null;
	}

	private Node accept(int x, int y, int z, PathType type, float malus) {
		Node node = getNode(x, y, z);
		node.type = type;
		node.costMalus = Math.max(node.costMalus, malus);
		return node;
	}

	/** The mob's cell type: the worst of the cells its box covers when standing at x, y, z. */
	@Override
	public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
		Set<PathType> types = EnumSet.noneOf(PathType.class);
		for (int dx = 0; dx < entityWidth; dx++) {
			for (int dy = 0; dy < entityHeight; dy++) {
				for (int dz = 0; dz < entityDepth; dz++) types.add(getPathType(context, x + dx, y + dy, z + dz));
			}
		}
		if (types.contains(PathType.FENCE)) return PathType.FENCE;
		PathType best = PathType.BLOCKED;
		for (PathType type : types) {
			float malus = mob.getPathfindingMalus(type);
			if (malus < 0.0F) return type;
			if (malus >= mob.getPathfindingMalus(best)) best = type;
		}
		return entityWidth <= 1 && best != PathType.OPEN && mob.getPathfindingMalus(best) == 0.0F && getPathType(context, x, y, z) == PathType.OPEN ? PathType.OPEN : best;
	}

	/** A cell by its own block and the block under it: open air over something solid is walkable. */
	@Override
	public PathType getPathType(PathfindingContext context, int x, int y, int z) {
		PathType type = context.getPathTypeFromState(x, y, z);
		if (type != PathType.OPEN || y < context.level().getMinBuildHeight() + 1) return type;
		return switch (context.getPathTypeFromState(x, y - 1, z)) {
			case OPEN, WATER, LAVA, WALKABLE -> PathType.OPEN;
			case DAMAGE_FIRE -> PathType.DAMAGE_FIRE;
			case DAMAGE_OTHER -> PathType.DAMAGE_OTHER;
			case POWDER_SNOW -> PathType.DANGER_POWDER_SNOW;
			case TRAPDOOR -> PathType.DANGER_TRAPDOOR;
			default -> checkNeighbourBlocks(context, x, y, z, PathType.WALKABLE);
		};
	}

	/** A walkable cell next to something harmful counts as a danger. */
	public static PathType checkNeighbourBlocks(PathfindingContext context, int x, int y, int z, PathType type) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					if (dx == 0 && dz == 0) continue;
					PathType near = context.getPathTypeFromState(x + dx, y + dy, z + dz);
					if (near == PathType.DAMAGE_OTHER) return PathType.DANGER_OTHER;
					if (near == PathType.DAMAGE_FIRE || near == PathType.LAVA) return PathType.DANGER_FIRE;
					if (near == PathType.WATER) return PathType.WATER_BORDER;
				}
			}
		}
		return type;
	}

	/** A cell by its own block only. */
	public static PathType getPathTypeFromState(BlockGetter level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.isAir()) return PathType.OPEN;
		if (state.getBlock() instanceof TrapDoorBlock) return PathType.TRAPDOOR;
		if (state.is(Blocks.POWDER_SNOW)) return PathType.POWDER_SNOW;
		if (state.is(Blocks.CACTUS)) return PathType.DAMAGE_OTHER;
		if (state.is(Blocks.MAGMA_BLOCK)) return PathType.DAMAGE_FIRE;
		// Any fluid counts as WATER here, lava included. The game gives lava its own type, LAVA.
		if (!state.getFluidState().isEmpty()) return PathType.WATER;
		// In the game, fences, doors, leaves, rails and fire get their own types. Here they fall
		// to BLOCKED or OPEN by their collision shape.
		return Block.isShapeFullBlock(state.getCollisionShape(level, pos)) ? PathType.BLOCKED : PathType.OPEN;
	}

	/** The top of what stands under the cell: where a mob's feet rest there. */
	public static double getFloorLevel(BlockGetter level, BlockPos pos) {
		BlockPos below = pos.below();
		VoxelShape shape = level.getBlockState(below).getCollisionShape(level, below);
		return below.getY() + (shape.isEmpty() ? 0.0 : shape.max(Direction.Axis.Y));
	}

	protected double getFloorLevel(BlockPos pos) {
		return getFloorLevel(currentContext.level(), pos);
	}
}
