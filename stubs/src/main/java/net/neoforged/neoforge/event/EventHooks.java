// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class EventHooks {
	// Posts LevelEvent.PotentialSpawns over the list the spawner found, and returns the list as listeners left it.
	public static List<MobSpawnSettings.SpawnerData> getPotentialSpawns(LevelAccessor level, MobCategory category, BlockPos pos, List<MobSpawnSettings.SpawnerData> oldList) {
		return NeoForge.EVENT_BUS.post(new LevelEvent.PotentialSpawns(level, category, oldList)).getSpawnerDataList();
	}

	// NeoForge posts FinalizeSpawnEvent first; nothing in the mod listens to it.
	public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
		return mob.finalizeSpawn(level, difficulty, spawnType, spawnData);
	}
}
