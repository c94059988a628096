// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.biome;

import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
	// One entry of a spawn list: a type, its weight and the group size.
	public static class SpawnerData extends WeightedEntry.IntrusiveBase {
		public final EntityType<?> type;
		public final int minCount;
		public final int maxCount;

		public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
			this(type, Weight.of(weight), minCount, maxCount);
		}

		public SpawnerData(EntityType<?> type, Weight weight, int minCount, int maxCount) {
			super(weight);
			this.type = type;
			this.minCount = minCount;
			this.maxCount = maxCount;
		}
	}
}
