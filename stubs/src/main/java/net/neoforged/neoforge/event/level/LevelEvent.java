// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
	private final LevelAccessor level;

	public LevelEvent(LevelAccessor level) {
		this.level = level;
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public static class Load extends LevelEvent {
		public Load(LevelAccessor level) {
			super(level);
		}
	}

	public static class Unload extends LevelEvent {
		public Unload(LevelAccessor level) {
			super(level);
		}
	}

	// Posted when the spawner lists the mobs that may spawn at a position; the list can be changed.
	public static class PotentialSpawns extends LevelEvent {
		private final MobCategory mobCategory;
		private final List<MobSpawnSettings.SpawnerData> list;

		/**
		 * Takes no position; NeoForge's event also offers getPos.
		 */
		public PotentialSpawns(LevelAccessor level, MobCategory category, List<MobSpawnSettings.SpawnerData> oldList) {
			super(level);
			this.mobCategory = category;
			this.list = new ArrayList<>(oldList);
		}

		public MobCategory getMobCategory() {
			return mobCategory;
		}

		public List<MobSpawnSettings.SpawnerData> getSpawnerDataList() {
			return list;
		}

		public void addSpawnerData(MobSpawnSettings.SpawnerData data) {
			list.add(data);
		}
	}
}
