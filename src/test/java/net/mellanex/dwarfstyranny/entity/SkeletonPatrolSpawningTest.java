/*
 * Drives the level's own monster spawning at a forced time of day. `walkTheNight` teleports the
 * player along z and runs the host console's ticks until a skeleton dwarf king turns up.
 * `kingListed` asks NeoForge's spawn hook which monsters may spawn at a spot. Both helpers set the
 * day time and restore it in finally, so other tests sharing the level keep their clock even when
 * an assertion fails.
 */
package net.mellanex.dwarfstyranny.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.EventHooks;
import org.junit.jupiter.api.Test;

/** Night patrols come through the host's natural spawning, by the mod's spawn entry and placement rule. */
class SkeletonPatrolSpawningTest {
	/**
	 * The player walks the night in steps of 300 blocks (the monsters left behind despawn), ticking 50 ticks a step,
	 * until a skeleton dwarf king is within 128 blocks of it; the king found, or null after the given steps.
	 */
	private static SkeletonDwarfKingEntity walkTheNight(BlockPos at, long time, int steps) {
		ServerLevel level = TestHost.level();
		long before = level.getDayTime();
		level.setDayTime(time);
		try {
			for (int step = 0; step < steps; step++) {
				// Each step moves 300 blocks further along z, at y 0. 150 steps span 44,700
				// blocks.
				TestHost.run("/tp " + (at.getX() + 0.5) + " 0 " + (at.getZ() + step * 300 + 0.5));
				// Ticks directly through the host's console, 50 at a time, without going through
				// the tick command.
				TestHost.get().console.tick(50);
				// Searches a box reaching 128 blocks out from the player's bounding box.
				List<SkeletonDwarfKingEntity> kings = level.getEntitiesOfClass(SkeletonDwarfKingEntity.class, TestHost.player().getBoundingBox().inflate(128));
				if (!kings.isEmpty())
					return kings.get(0);
			}
			return null;
		} finally {
			level.setDayTime(before);
		}
	}

	@Test
	void atNightTickingBringsASkeletonKingWithFourGuardsNearThePlayer() {
		BlockPos at = TestHost.fresh(120);
		// 18000 is midnight in day time. At most 150 steps of 50 ticks, or 7,500 ticks, are tried.
		SkeletonDwarfKingEntity king = walkTheNight(at, 18000, 150);
		assertNotNull(king, "no patrol came in the night");
		// A king from the natural spawner carries the NATURAL spawn type, unlike one from a
		// command or an egg.
		assertEquals(MobSpawnType.NATURAL, king.getSpawnType());
		// Only guards within 16 blocks of the king and owned by this king count, so other patrols
		// do not inflate the number.
		List<SkeletonDwarfGuardEntity> guards = TestHost.level().getEntitiesOfClass(SkeletonDwarfGuardEntity.class, king.getBoundingBox().inflate(16), guard -> guard.getOwner() == king);
		assertEquals(4, guards.size());
	}

	/** Whether the monster list the host's spawner gets at the spot, at the given time of day, holds the king's entry. */
	private static boolean kingListed(BlockPos pos, long time) {
		ServerLevel level = TestHost.level();
		long before = level.getDayTime();
		level.setDayTime(time);
		try {
			// The biome's own monster list is passed through the hook that lets mods change it,
			// and the result is searched for the king's entity type.
			return EventHooks.getPotentialSpawns(level, MobCategory.MONSTER, pos, level.getBiome(pos).value().getMobSettings().getMobs(MobCategory.MONSTER)).stream()
					.anyMatch(data -> data.type == DwarfsTyrannyModEntities.SKELETON_DWARF_KING.get());
		} finally {
			level.setDayTime(before);
		}
	}

	@Test
	void theKingJoinsTheMonsterSpawnsOnlyAtNightWithPatrolsOn() {
		BlockPos at = TestHost.fresh(121);
		// The king is listed from 13000 through 22999 and not at 12999 or 23000, nor at noon
		// (6000).
		assertFalse(kingListed(at, 6000));
		assertFalse(kingListed(at, 12999));
		assertTrue(kingListed(at, 13000));
		assertTrue(kingListed(at, 22999));
		assertFalse(kingListed(at, 23000));
		TestHost.run("/dwarf config set skeleton_patrols false");
		try {
			// With the switch off, the king is missing even at midnight. The reset in finally
			// restores the default for later tests.
			assertFalse(kingListed(at, 18000));
		} finally {
			TestHost.run("/dwarf config reset skeleton_patrols");
		}
	}
}
