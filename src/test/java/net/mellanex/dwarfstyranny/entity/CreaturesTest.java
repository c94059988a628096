/*
 * Summons each creature of the mod in a fresh area of the shared host world and checks its
 * behaviour through commands, ticks and the server level. The helpers `summon`, `last` and `all`
 * turn command output into entities and search the whole level by class. Because `all` scans every
 * loaded entity, tests that count mobs first clear what an earlier test may have left. Reputation,
 * colony drums, alerts, patrols, the broken crown, the golem mole, the mannequin and the eggs are
 * each driven only through player actions the host can script: interact, attack, use, useon, slot
 * and close.
 */
package net.mellanex.dwarfstyranny.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.world.inventory.GolemMoleGuiMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CreaturesTest {
	/**
	 * The host's fresh area, with the player also stopped and standing: a knockback or a death in
	 * an earlier test may still carry it or keep it in its 0.2-block dying pose.
	 */
	private static Entity summon(String type, BlockPos at) {
		// The mob is placed on the block corner, with no 0.5 centring. The server entity itself is
		// returned, not just its id.
		String line = TestHost.run("/summon dwarfs_tyranny:" + type + " " + at.getX() + " " + at.getY() + " " + at.getZ()).get(0);
		return TestHost.level().getEntity(Integer.parseInt(line.replaceAll(".* id (\\d+) .*", "$1")));
	}

	private static String last(List<String> lines) {
		// Used where a command may print other lines before the one under test.
		return lines.get(lines.size() - 1);
	}

	private static <T extends Entity> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<>();
		// Every entity in the server level counts, however far away, not only those near the test
		// area.
		TestHost.level().getAllEntities().forEach(e -> {
			if (type.isInstance(e))
				found.add(type.cast(e));
		});
		return found;
	}

	@Test
	void everyMobAndTheMannequinCanBeSummonedAndLiveThroughTicks() {
		BlockPos at = TestHost.fresh(18);
		String[] types = {"dwarf_villager", "dwarf_guard", "dwarf_blacksmith", "dwarf_jeweler", "dwarf_innkeeper", "dwarf_king", "skeleton_dwarf_villager",
				"skeleton_dwarf_guard", "skeleton_dwarf_blacksmith", "skeleton_dwarf_innkeeper", "skeleton_dwarf_king", "skeleton_dwarf_jeweler", "golem_mole",
				"training_mannequin"};
		List<Entity> summoned = new ArrayList<>();
		// Far apart and away from the player, so that no one picks a fight.
		for (int i = 0; i < types.length; i++)
			summoned.add(summon(types[i], at.offset(40 * (i + 1), 0, 40)));
		// 100 ticks is five seconds of play that each mob must survive.
		TestHost.run("/tick 100");
		for (int i = 0; i < types.length; i++)
			assertTrue(summoned.get(i).isAlive(), types[i]);
	}

	@Test
	void dwarvesRefuseAPlayerAtMinusTwoButTheKingOnlyAtMinusFive() {
		BlockPos at = TestHost.fresh(10);
		Entity smith = summon("dwarf_blacksmith", at.offset(0, 0, 2));
		Entity king = summon("dwarf_king", at.offset(0, 0, -2));
		TestHost.run("/dwarf reputation set Dev -2");
		// At -2 the blacksmith opens no menu at all, while the king still opens its quest menu.
		assertFalse(TestHost.run("interact " + smith.getId()).stream().anyMatch(l -> l.startsWith("[menu]")));
		assertTrue(TestHost.run("interact " + king.getId()).contains("[menu] QuestGuiMenu open"));
		// Closing the menu leaves the player free to open the next one.
		TestHost.run("close");
		TestHost.run("/dwarf reputation set Dev -1");
		assertTrue(TestHost.run("interact " + smith.getId()).contains("[menu] ShopGuiMenu open"));
		TestHost.run("close");
		TestHost.run("/dwarf reputation set Dev -5");
		assertFalse(TestHost.run("interact " + king.getId()).stream().anyMatch(l -> l.startsWith("[menu]")));
	}

	@Test
	void aForcedPatrolBringsAKingWithFourGuardsAndIsListed() {
		TestHost.fresh(11);
		// Clears any patrol left by an earlier test, since `all` counts kings and guards across
		// the whole level.
		TestHost.run("/dwarf patrol despawn");
		// Even forced, an attempt spawns only on its 35% roll.
		boolean spawned = false;
		// With a 35% roll, 60 failures in a row have a chance of 0.65^60, about 6·10^-12.
		for (int i = 0; i < 60 && !spawned; i++)
			spawned = TestHost.run("/dwarf patrol force").contains("[chat] Patrol spawned: yes");
		assertTrue(spawned);
		assertEquals(1, all(DwarfKingEntity.class).size());
		assertEquals(4, all(DwarfGuardEntity.class).size());
		String king = all(DwarfKingEntity.class).get(0).getUUID().toString();
		// The list line gives the leader's UUID, the guard count and the patrol's phase, which is
		// 0 right after spawning.
		assertTrue(TestHost.run("/dwarf patrol list").get(0).startsWith("[chat] Patrol active: yes, leader " + king + ", 4 guards, phase 0"));
		assertEquals("[chat] Done.", TestHost.run("/dwarf patrol despawn").get(0));
		assertTrue(all(DwarfKingEntity.class).isEmpty());
		// A second despawn finds nothing left and says so.
		assertEquals("[chat] There is no patrol to despawn.", TestHost.run("/dwarf patrol despawn").get(0));
	}

	@Test
	void aSkeletonBlacksmithThrowsAHammerAtThePlayer() {
		BlockPos at = TestHost.fresh(12);
		summon("skeleton_dwarf_blacksmith", at.offset(0, 0, 4));
		boolean thrown = false;
		// It picks its target at random moments, after its 20-tick rise from the ground.
		for (int i = 0; i < 200 && !thrown; i++) {
			TestHost.run("/tick 1");
			thrown = !all(HammerEntity.class).isEmpty();
		}
		assertTrue(thrown);
		// Ten ticks let the hammer cross the 4 blocks to the player and be removed. The player is
		// left at 16 of 20 health, so one hammer hit cost 4.
		TestHost.run("/tick 10");
		assertTrue(all(HammerEntity.class).isEmpty());
		assertEquals(16.0F, TestHost.player().getHealth());
	}

	@Test
	void dwarvesNearADrumBindToItAndAStrikeGathersThem() {
		BlockPos at = TestHost.fresh(13);
		// Before the drum is set there is no colony, so the info command ends in this error.
		assertEquals("[error] No colony drum within 64 blocks.", last(TestHost.run("/dwarf city info")));
		// The villager (12 blocks east) and the guard (20 blocks south) both stand within the
		// drum's 64-block radius.
		Entity villager = summon("dwarf_villager", at.offset(12, 0, 0));
		summon("dwarf_guard", at.offset(0, 0, 20));
		BlockPos drum = at.offset(-3, 0, 0);
		TestHost.run("/setblock " + drum.getX() + " " + drum.getY() + " " + drum.getZ() + " dwarfs_tyranny:colony_drum");
		// The binding shows in the info line after 21 ticks.
		TestHost.run("/tick 21");
		// Both summoned dwarves are counted, one in each role, and no workers.
		assertEquals("[chat] Colony drum at " + drum.toShortString() + " (radius 64): 2 dwarves, 1 villagers, 1 guards, 0 workers", TestHost.run("/dwarf city info").get(0));
		// Using the drum strikes it. 200 ticks later the villager must be within 4 blocks of its
		// centre, since 4 squared is 16.
		TestHost.run("useon " + drum.getX() + " " + drum.getY() + " " + drum.getZ());
		TestHost.run("/tick 200");
		assertTrue(villager.distanceToSqr(drum.getCenter()) < 16, villager.position().toString());
	}

	@Test
	void aVillagerWhoSeesAHostilePlayerBeatsTheDrumAndTheColonyGoesOnAlert() {
		BlockPos at = TestHost.fresh(19);
		BlockPos drum = at.offset(0, 0, 8);
		TestHost.run("/setblock " + drum.getX() + " " + drum.getY() + " " + drum.getZ() + " dwarfs_tyranny:colony_drum");
		summon("dwarf_villager", at.offset(0, 0, 6));
		TestHost.run("/tick 21");
		// The second info line reports the colony's alert state.
		assertTrue(TestHost.run("/dwarf city info").get(1).startsWith("[chat] Alert: calm"));
		// At -5 the player is hostile, and within 10 ticks the villager 2 blocks from the drum has
		// named them as the pending threat.
		TestHost.run("/dwarf reputation set Dev -5");
		TestHost.run("/tick 10");
		assertTrue(TestHost.run("/dwarf city info").get(1).startsWith("[chat] Alert: alarm pending, threat " + TestHost.player().getUUID()));
		// The third strike, 20 ticks apart, raises the alert.
		TestHost.run("/tick 60");
		assertTrue(TestHost.run("/dwarf city info").get(1).startsWith("[chat] Alert: alert, threat " + TestHost.player().getUUID()));
		TestHost.run("/dwarf city clearalert");
		assertTrue(TestHost.run("/dwarf city info").get(1).startsWith("[chat] Alert: calm"));
	}

	@Test
	void aGuardHuntsThePlayerThatTheAlertCommandNamesThoughNotHostile() {
		BlockPos at = TestHost.fresh(9);
		BlockPos drum = at.offset(0, 0, 10);
		TestHost.run("/setblock " + drum.getX() + " " + drum.getY() + " " + drum.getZ() + " dwarfs_tyranny:colony_drum");
		summon("dwarf_guard", at.offset(0, 0, 8));
		TestHost.run("/tick 21");
		// Dev's reputation is untouched here, so only the command makes the guard hunt.
		TestHost.run("/dwarf city alert Dev");
		// The loop stops at the first damage, or after 200 ticks.
		for (int i = 0; i < 200 && TestHost.player().getHealth() == TestHost.player().getMaxHealth(); i++)
			TestHost.run("/tick 1");
		// The alert is cleared before the check, so it is gone whether or not the check passes.
		TestHost.run("/dwarf city clearalert");
		assertTrue(TestHost.player().getHealth() < TestHost.player().getMaxHealth());
	}

	@Test
	void theBrokenCrownHeldASecondSummonsTwoSkeletonGuardsForItsUser() {
		TestHost.fresh(12);
		TestHost.run("/give dwarfs_tyranny:broken_crown");
		TestHost.run("use");
		TestHost.run("/tick 19");
		assertTrue(all(SkeletonDwarfGuardEntity.class).isEmpty());
		assertEquals("[held] nothing", TestHost.run("/tick 1").get(1));
		List<SkeletonDwarfGuardEntity> guards = all(SkeletonDwarfGuardEntity.class);
		assertEquals(2, guards.size());
		for (SkeletonDwarfGuardEntity guard : guards) {
			assertEquals(TestHost.player(), guard.getOwner());
			// Each summoned guard belongs to the player and has 16 health.
			assertEquals(16.0F, guard.getHealth());
		}
	}

	@Test
	void theGolemMoleIsClaimedByItsFirstUserAndARuneSetsItsMode() {
		BlockPos at = TestHost.fresh(14);
		GolemMoleEntity golem = (GolemMoleEntity) summon("golem_mole", at.offset(0, 0, 2));
		// A fresh golem is off until someone claims it; the first interaction claims it and
		// switches it on.
		assertTrue(golem.isOff());
		TestHost.run("/give dwarfs_tyranny:collect_rune");
		assertTrue(TestHost.run("interact " + golem.getId()).contains("[menu] GolemMoleGuiMenu open"));
		assertTrue(golem.isOwner(TestHost.player()));
		assertFalse(golem.isOff());
		// The two clicks pick the rune up from menu slot 40 and put it down in slot 0.
		TestHost.run("slot 40");
		TestHost.run("slot 0");
		TestHost.run("close");
		// Five cobblestone are dropped 3 blocks east of the golem, for it to gather within 60
		// ticks.
		ItemEntity item = new ItemEntity(TestHost.level(), at.getX() + 3.5, at.getY(), at.getZ() + 2.5, new ItemStack(Items.COBBLESTONE, 5));
		TestHost.level().addFreshEntity(item);
		TestHost.run("/tick 60");
		assertFalse(item.isAlive());
		// The whole stack of 5 ends up in slot 1 of the golem's combined inventory.
		assertEquals(5, golem.getCombinedInventory().getStackInSlot(1).getCount());
	}

	@Test
	void theGolemMenuClosesWhenItsOwnerWalksAway() {
		BlockPos at = TestHost.fresh(15);
		Entity golem = summon("golem_mole", at.offset(0, 0, 2));
		TestHost.run("interact " + golem.getId());
		assertInstanceOf(GolemMoleGuiMenu.class, TestHost.player().containerMenu);
		// The player moves 10 blocks past the golem (z+2 to z+12), and the menu closes on the next
		// tick.
		TestHost.run("/tp " + at.getX() + " " + at.getY() + " " + (at.getZ() + 12));
		assertTrue(TestHost.run("/tick 1").contains("[menu] closed"));
	}

	@Test
	void theMannequinTakesAHitAndStaysWhole() {
		BlockPos at = TestHost.fresh(16);
		var advancement = TestHost.level().getServer().getAdvancements().get(ModAdvancements.id("progression/practice_makes_perfect"));
		// Revoking the criterion first makes the grant below come from this hit, not from an
		// earlier test.
		TestHost.player().getAdvancements().revoke(advancement, "done");
		TestHost.run("/give dwarfs_tyranny:training_mannequin");
		// Using the item on the block under the spot 2 blocks south places the mannequin there.
		TestHost.run("useon " + at.getX() + " " + (at.getY() - 1) + " " + (at.getZ() + 2));
		TrainingMannequinEntity mannequin = all(TrainingMannequinEntity.class).get(0);
		TestHost.run("attack " + mannequin.getId());
		// After the hit the mannequin still has 1024 health.
		assertEquals(1024.0F, mannequin.getHealth());
		assertTrue(ModAdvancements.done(TestHost.player(), "practice_makes_perfect"));
	}

	@Test
	void eachEggHatchesItsDwarf() {
		BlockPos at = TestHost.fresh(17);
		String[][] eggs = {{"dwarf_egg", "dwarf_villager"}, {"guard_dwarf_egg", "dwarf_guard"}, {"blacksmith_dwarf_egg", "dwarf_blacksmith"},
				{"jeweler_dwarf_egg", "dwarf_jeweler"}, {"innkeeper_dwarf_egg", "dwarf_innkeeper"}, {"king_dwarf_egg", "dwarf_king"}};
		for (int i = 0; i < eggs.length; i++)
			TestHost.run("/setblock " + (at.getX() + 3 * i) + " " + at.getY() + " " + (at.getZ() + 3) + " dwarfs_tyranny:" + eggs[i][0]);
		TestHost.run("/tick 2");
		for (int i = 0; i < eggs.length; i++) {
			BlockPos pos = at.offset(3 * i, 0, 3);
			assertTrue(TestHost.level().getBlockState(pos).isAir());
			// The search box reaches one block beyond the egg's block on every side, and exactly
			// one entity must be found in it.
			List<Entity> hatched = TestHost.level().getEntities((Entity) null, new AABB(pos).inflate(1), e -> true);
			assertEquals(1, hatched.size(), eggs[i][0]);
			assertEquals("dwarfs_tyranny:" + eggs[i][1], BuiltInRegistries.ENTITY_TYPE.getKey(hatched.get(0).getType()).toString());
		}
	}
}
