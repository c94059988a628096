// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.state.BlockState;

/** What one path search reads: the level, the mob, and each cell's type by its own block (cached). */
public class PathfindingContext {
	private final CollisionGetter level;
	private final Long2ObjectOpenHashMap<PathType> typesByState = new Long2ObjectOpenHashMap<>();

	/**
	 * The mob is ignored here. The game's context keeps the mob's block position.
	 */
	public PathfindingContext(CollisionGetter level, Mob mob) {
		this.level = level;
	}

	public PathType getPathTypeFromState(int x, int y, int z) {
		return typesByState.computeIfAbsent(BlockPos.asLong(x, y, z), key -> WalkNodeEvaluator.getPathTypeFromState(level, new BlockPos(x, y, z)));
	}

	public BlockState getBlockState(BlockPos pos) {
		return level.getBlockState(pos);
	}

	public CollisionGetter level() {
		return level;
	}
}
