/*
 * Checks that a dwarf villager takes only the gem it has asked for and rewards it. The tests drive
 * the test host through console-style commands with TestHost.run and look for lines in the printed
 * output with Host.said. The first test follows a forced Lumite request from the hand-over through
 * the reputation gain and the experience orbs to the reward item the dwarf throws. The second test
 * checks that the request command refuses a non-gem and that handing over a different gem changes
 * nothing.
 */
package net.mellanex.dwarfstyranny.quest;

import static net.mellanex.dwarfstyranny.quest.Host.reputation;
import static net.mellanex.dwarfstyranny.quest.Host.said;
import static net.mellanex.dwarfstyranny.quest.Host.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mellanex.dwarfstyranny.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class GemRequestTest {
	@Test
	void theRequestedGemHandedToTheDwarfRaisesReputationByItsTierAndBringsAReward() {
		BlockPos at = TestHost.fresh(25);
		int dwarf = summon("dwarfs_tyranny:dwarf_villager", at.offset(0, 0, 2));
		TestHost.run("look " + dwarf);
		// Lumite is an epic gem: +3.
		TestHost.run("/dwarf request force dwarfs_tyranny:lumite");
		assertNotNull(said(TestHost.run("/dwarf request info"), "requests Lumite (dwarfs_tyranny:lumite)"));
		TestHost.run("/give dwarfs_tyranny:lumite");
		// "[held] nothing" means the player's hand was emptied, so the dwarf took the gem.
		assertNotNull(said(TestHost.run("interact " + dwarf), "[held] nothing"));
		assertEquals(3, reputation());
		// Once the gem is handed over, the request is cleared.
		assertNotNull(said(TestHost.run("/dwarf request info"), "requests nothing"));
		AABB around = new AABB(at).inflate(16);
		assertTrue(TestHost.level().getEntitiesOfClass(ExperienceOrb.class, around).size() > 0);
		// The dwarf eats the gem, then throws the reward toward the player, here out of reach.
		TestHost.run("/tp " + (at.getX() + 12.5) + " 0 0.5");
		TestHost.run("/tick 70");
		// At x + 12.5 the player is still inside the box inflated by 16, so exactly one item
		// entity there is the single reward.
		assertEquals(1, TestHost.level().getEntitiesOfClass(ItemEntity.class, around).size());
	}

	@Test
	void onlyTheRequestedGemIsTakenAndOnlyGemsCanBeRequested() {
		BlockPos at = TestHost.fresh(26);
		int dwarf = summon("dwarfs_tyranny:dwarf_villager", at.offset(0, 0, 2));
		TestHost.run("look " + dwarf);
		String invalid = "[chat] " + Component.translatable("command.dwarfs_tyranny.request.invalid_item").getString();
		// An iron ingot is not a gem, so the command answers with the translated invalid-item
		// message.
		assertNotNull(said(TestHost.run("/dwarf request force minecraft:iron_ingot"), invalid));
		TestHost.run("/dwarf request force dwarfs_tyranny:lumite");
		TestHost.run("/give dwarfs_tyranny:coraz");
		TestHost.run("interact " + dwarf);
		// Coraz is a gem but not the one requested, so the stack of one stays in hand and
		// reputation stays at 0.
		assertEquals(1, TestHost.player().getMainHandItem().getCount());
		assertEquals(0, reputation());
		assertNotNull(said(TestHost.run("/dwarf request info"), "requests Lumite"));
	}
}
