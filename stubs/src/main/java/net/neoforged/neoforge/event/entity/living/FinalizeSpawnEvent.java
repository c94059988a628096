// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

// Posted before a mob's finalizeSpawn runs; cancelling skips it.
public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
	private final MobSpawnType spawnType;
	private DifficultyInstance difficulty;
	private SpawnGroupData spawnData;

	public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
		super(entity, level, x, y, z);
		this.difficulty = difficulty;
		this.spawnType = spawnType;
		this.spawnData = spawnData;
	}

	public DifficultyInstance getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(DifficultyInstance difficulty) {
		this.difficulty = difficulty;
	}

	public MobSpawnType getSpawnType() {
		return spawnType;
	}

	public SpawnGroupData getSpawnData() {
		return spawnData;
	}

	public void setSpawnData(SpawnGroupData spawnData) {
		this.spawnData = spawnData;
	}
}
