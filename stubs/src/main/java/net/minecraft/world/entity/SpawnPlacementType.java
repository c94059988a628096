// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface SpawnPlacementType {
	boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type);
}
