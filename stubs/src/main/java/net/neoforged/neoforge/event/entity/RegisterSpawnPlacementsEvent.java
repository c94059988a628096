// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The host passes the map its spawn placements are read from.
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
	private final Map<EntityType<?>, MergedSpawnPredicate<?>> map;

	public RegisterSpawnPlacementsEvent(Map<EntityType<?>, MergedSpawnPredicate<?>> map) {
		this.map = map;
	}

	public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
		@SuppressWarnings("unchecked")
		MergedSpawnPredicate<T> existing = (MergedSpawnPredicate<T>) map.get(entityType);
		if (existing == null || operation == Operation.REPLACE) {
			map.put(entityType, new MergedSpawnPredicate<>(predicate, placementType, heightmap));
			return;
		}
		SpawnPlacements.SpawnPredicate<T> old = existing.getPredicate();
		SpawnPlacements.SpawnPredicate<T> merged = operation == Operation.AND
				? (type, level, spawnType, pos, random) -> old.test(type, level, spawnType, pos, random) && predicate.test(type, level, spawnType, pos, random)
				: (type, level, spawnType, pos, random) -> old.test(type, level, spawnType, pos, random) || predicate.test(type, level, spawnType, pos, random);
		map.put(entityType, new MergedSpawnPredicate<>(merged, placementType, heightmap));
	}

	public enum Operation {
		OR,
		AND,
		REPLACE
	}

	public static class MergedSpawnPredicate<T extends Entity> {
		private final SpawnPlacements.SpawnPredicate<T> predicate;
		private final SpawnPlacementType placementType;
		private final Heightmap.Types heightmapType;

		public MergedSpawnPredicate(SpawnPlacements.SpawnPredicate<T> predicate, SpawnPlacementType placementType, Heightmap.Types heightmapType) {
			this.predicate = predicate;
			this.placementType = placementType;
			this.heightmapType = heightmapType;
		}

		public SpawnPlacements.SpawnPredicate<T> getPredicate() {
			return predicate;
		}

		public SpawnPlacementType getSpawnType() {
			return placementType;
		}

		public Heightmap.Types getHeightmapType() {
			return heightmapType;
		}
	}
}
