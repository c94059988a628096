// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SpawnPlacements {
	// The game's own placements of the vanilla monsters the stand-in has, then what the host's RegisterSpawnPlacementsEvent adds (see placements()).
	private static final Map<EntityType<?>, RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?>> DATA_BY_TYPE = new HashMap<>(Map.of(
			EntityType.WITCH, new RegisterSpawnPlacementsEvent.MergedSpawnPredicate<>(Monster::checkMonsterSpawnRules, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES),
			EntityType.ZOMBIE, new RegisterSpawnPlacementsEvent.MergedSpawnPredicate<>(Monster::checkMonsterSpawnRules, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES)));

	// The map the host hands to RegisterSpawnPlacementsEvent.
	public static Map<EntityType<?>, RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?>> placements() {
		return DATA_BY_TYPE;
	}

	public static SpawnPlacementType getPlacementType(EntityType<?> type) {
		RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?> data = DATA_BY_TYPE.get(type);
		return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.getSpawnType();
	}

	public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
		return getPlacementType(type).isSpawnPositionOk(level, pos, type);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		RegisterSpawnPlacementsEvent.MergedSpawnPredicate<T> data = (RegisterSpawnPlacementsEvent.MergedSpawnPredicate<T>) DATA_BY_TYPE.get(type);
		return data == null || data.getPredicate().test(type, level, spawnType, pos, random);
	}

	@FunctionalInterface
	public interface SpawnPredicate<T extends Entity> {
		boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
	}
}
