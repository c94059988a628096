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

	// The mod only replaces placements.
	public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
		// The operation is ignored and any earlier entry is overwritten, and the heightmap is
		// dropped; NeoForge also merges predicates with AND and OR.
		map.put(entityType, new MergedSpawnPredicate<>(predicate, placementType, heightmap));
	}

	public enum Operation {
		REPLACE
	}

	public static class MergedSpawnPredicate<T extends Entity> {
		private final SpawnPlacements.SpawnPredicate<T> predicate;
		private final SpawnPlacementType placementType;

		public MergedSpawnPredicate(SpawnPlacements.SpawnPredicate<T> predicate, SpawnPlacementType placementType, Heightmap.Types heightmapType) {
			this.predicate = predicate;
			this.placementType = placementType;
		}

		public SpawnPlacements.SpawnPredicate<T> getPredicate() {
			return predicate;
		}

		public SpawnPlacementType getSpawnType() {
			return placementType;
		}
	}
}
