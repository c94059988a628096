// Stand-in for the game's class: only what the host's natural spawning needs, with plain behaviour.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Natural spawning, plainly: monsters only, one try per player and tick (the game tries once per chunk near each player),
 * while fewer than 70 monsters that may despawn are within 128 blocks of the player. A try takes a spot on the ground up to
 * 128 blocks away, the monster list there (the biome's, through LevelEvent.PotentialSpawns), one entry by weight, and a
 * group of its size around the spot, each member 24 to 128 blocks from the nearest player and passing its spawn placement.
 */
public final class NaturalSpawner {
	private static final int MONSTER_CAP = 70;
	private static final int RANGE = 128;

	public static void spawnForPlayer(ServerLevel level, ServerPlayer player) {
		if (level.getDifficulty() == Difficulty.PEACEFUL || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING) || player.isSpectator())
			return;
		if (level.getEntities((Entity) null, player.getBoundingBox().inflate(RANGE), e -> e instanceof Mob mob && mob.getType().getCategory() == MobCategory.MONSTER && !mob.isPersistenceRequired()).size() >= MONSTER_CAP)
			return;
		RandomSource random = level.getRandom();
		int x = player.getBlockX() + random.nextInt(2 * RANGE + 1) - RANGE, z = player.getBlockZ() + random.nextInt(2 * RANGE + 1) - RANGE;
		BlockPos start = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
		MobSpawnSettings.SpawnerData data = pick(EventHooks.getPotentialSpawns(level, MobCategory.MONSTER, start, level.getBiome(start).value().getMobSettings().getMobs(MobCategory.MONSTER)), random);
		if (data == null)
			return;
		SpawnGroupData group = null;
		BlockPos.MutableBlockPos pos = start.mutable();
		for (int count = data.minCount + random.nextInt(1 + data.maxCount - data.minCount); count > 0; count--) {
			pos.move(random.nextInt(6) - random.nextInt(6), 0, random.nextInt(6) - random.nextInt(6));
			Mob mob = spawnAt(level, data.type, pos.immutable(), random);
			if (mob == null)
				continue;
			group = EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.NATURAL, group);
			level.addFreshEntityWithPassengers(mob);
		}
	}

	private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> spawns, RandomSource random) {
		int total = spawns.stream().mapToInt(data -> data.getWeight().asInt()).sum();
		if (total == 0)
			return null;
		int left = random.nextInt(total);
		for (MobSpawnSettings.SpawnerData data : spawns) {
			left -= data.getWeight().asInt();
			if (left < 0)
				return data;
		}
		return null;
	}

	// The mob, placed, when the spot suits it; null when it does not.
	private static Mob spawnAt(ServerLevel level, EntityType<?> type, BlockPos pos, RandomSource random) {
		double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
		Entity nearest = level.getNearestPlayer(x, pos.getY(), z, -1.0, false);
		double distance = nearest == null ? 0 : nearest.distanceToSqr(x, pos.getY(), z);
		if (distance <= 24 * 24 || distance > RANGE * RANGE || !SpawnPlacements.isSpawnPositionOk(type, level, pos)
				|| !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random))
			return null;
		// Unlike the game, the mob's own checkSpawnRules and checkSpawnObstruction are not asked
		// here; a free box with no liquid is the last test.
		if (!(type.create(level) instanceof Mob mob))
			return null;
		mob.moveTo(x, pos.getY(), z, random.nextFloat() * 360.0F, 0.0F);
		return level.noCollision(mob) && !level.containsAnyLiquid(mob.getBoundingBox()) ? mob : null;
	}
}
