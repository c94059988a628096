/*
 * Tests the quest flow of a dwarf king. One test covers the three-offer board, which is kept in
 * step between the server menu and the client screen, and runs accept, kill and claim. Another
 * covers the admin quest commands, which allow only one active quest, with the reward leading to
 * an advancement. A third covers claiming and abandoning an unfinished collect quest. The last
 * counts mythril ore broken with a pickaxe and checks its drops. Each test starts with "/dwarf
 * quest reset Dev" so that no active quest is left over from another test on the shared player.
 * The board and its buttons are reached through the player's open container menu.
 */
package net.mellanex.dwarfstyranny.quest;

import static net.mellanex.dwarfstyranny.quest.Host.reputation;
import static net.mellanex.dwarfstyranny.quest.Host.said;
import static net.mellanex.dwarfstyranny.quest.Host.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.client.gui.QuestGuiScreen;
import net.mellanex.dwarfstyranny.world.inventory.QuestGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class QuestTest {
	@Test
	void aKingsBoardOffersThreeShippedQuestsAndKillingTheAcceptedTargetCompletesIt() {
		BlockPos at = TestHost.fresh(20);
		TestHost.run("/dwarf quest reset Dev");
		int king = summon("dwarfs_tyranny:dwarf_king", at.offset(0, 0, 2));
		TestHost.run("look " + king);
		// The offers are seeded per player, king and day: reroll the king until a skeleton guard hunt is on the board.
		int index = -1;
		// The loop stops as soon as the hunt is found, or after 50 rerolls.
		for (int roll = 0; roll < 50 && index < 0; roll++) {
			TestHost.run("/dwarf quest reroll");
			TestHost.run("interact " + king);
			// Searches the three board slots for the hunt definition and gives its slot index, or
			// -1.
			index = IntStream.range(0, 3).filter(i -> board().getOffer(i).definitionId().toString().equals("dwarfs_tyranny:hunt_skeleton_guards")).findFirst().orElse(-1);
		}
		QuestGuiMenu board = board();
		for (int i = 0; i < 3; i++) {
			QuestOffer offer = board.getOffer(i);
			// Every offer must come from one of the loaded quest definitions.
			assertTrue(QuestManager.definitions().stream().anyMatch(definition -> definition.id().equals(offer.definitionId())));
			// The client's menu and screen were built from the offers the server wrote.
			assertEquals(offer, clientBoard().getOffer(i));
		}
		assertInstanceOf(QuestGuiScreen.class, Minecraft.getInstance().screen);
		// The board holds exactly three offers, so slot 3 is null.
		assertNull(board.getOffer(3));
		QuestOffer hunt = board.getOffer(index);
		assertNotNull(said(TestHost.run("button " + index), "[chat] Quest accepted: " + hunt.titleComponent().getString()));
		assertNull(Minecraft.getInstance().screen, "accepting closes the board on both sides");
		TestHost.run("/give dwarfs_tyranny:mythril_sword");
		// One kill for each unit of the quest's amount.
		for (int i = 0; i < hunt.amount(); i++) {
			// A full swing, at a guard summoned after it so that the king has no time to strike it first.
			TestHost.run("/tick 20");
			LivingEntity guard = (LivingEntity) TestHost.level().getEntity(summon("dwarfs_tyranny:skeleton_dwarf_guard", at.offset(1, 0, 1)));
			// With health set to 1, a single hit kills the guard.
			guard.setHealth(1);
			TestHost.run("attack " + guard.getId());
			assertTrue(guard.isDeadOrDying());
		}
		// Back to the king, who may have wandered off meanwhile.
		Vec3 kingAt = TestHost.level().getEntity(king).position();
		// Stands the player one block north (z - 1) of the king's position, at y 0.
		TestHost.run("/tp " + kingAt.x + " 0 " + (kingAt.z - 1));
		TestHost.run("interact " + king);
		// While a quest is active, the board shows it alone in slot 0.
		QuestOffer active = board().getOffer(0);
		assertTrue(active.active() && clientBoard().hasActiveQuest());
		assertEquals(hunt.amount(), active.progress());
		// Button 0 on an active, finished quest claims it, and reputation then equals exactly the
		// quest's reward.
		TestHost.run("button 0");
		assertEquals(hunt.reward(), reputation());
		assertFalse(QuestManager.hasActiveQuest(TestHost.player()));
	}

	@Test
	void theQuestCommandsListGiveAndCompleteOnlyTheActiveQuestWhoseReputationEarnsFriendOfTheDwarves() {
		TestHost.fresh(21);
		TestHost.run("/dwarf quest reset Dev");
		String list = said(TestHost.run("/dwarf quest list"), "Dwarf quests");
		assertEquals(10, QuestManager.definitions().size());
		// The list text puts each quest id after a newline, so splitting on "\ndwarfs_tyranny:"
		// gives one more piece than there are ids. Subtracting 1 counts the 10 quests.
		assertEquals(10, list.split("\ndwarfs_tyranny:").length - 1, list);
		String refused = "[chat] " + Component.translatable("command.dwarfs_tyranny.quest.invalid").getString();
		assertNotNull(said(TestHost.run("/dwarf quest complete Dev dwarfs_tyranny:visit_deep_dark"), refused), "nothing to complete yet");
		assertNotNull(said(TestHost.run("/dwarf quest give Dev dwarfs_tyranny:no_such_quest"), refused));
		TestHost.run("/dwarf quest give Dev dwarfs_tyranny:visit_deep_dark");
		assertNotNull(said(TestHost.run("/dwarf quest give Dev dwarfs_tyranny:mine_stone"), refused), "one quest at a time");
		assertNotNull(said(TestHost.run("/dwarf quest complete Dev dwarfs_tyranny:mine_stone"), refused), "not the active quest");
		// Tests share one player: the advancements are taken back first.
		for (String path : new String[] {"friend_of_the_dwarves", "root"})
			TestHost.player().getAdvancements().revoke(TestHost.level().getServer().getAdvancements().get(ModAdvancements.id("progression/" + path)), "done");
		// Starting from 2, completing visit_deep_dark takes reputation to 5, so its reward is 3.
		TestHost.run("/dwarf reputation set Dev 2");
		List<String> out = TestHost.run("/dwarf quest complete Dev dwarfs_tyranny:visit_deep_dark");
		assertEquals(5, reputation());
		assertFalse(QuestManager.hasActiveQuest(TestHost.player()));
		assertTrue(ModAdvancements.done(TestHost.player(), "friend_of_the_dwarves"));
		assertTrue(ModAdvancements.done(TestHost.player(), "root"), "every progression advancement earns the root");
		assertTrue(out.contains("[chat] Dev has completed the challenge [Friend of the Dwarves]"), out.toString());
		// The root advancement is granted silently, and only Friend of the Dwarves is announced in
		// chat.
		assertFalse(out.stream().anyMatch(line -> line.contains("[Dwarf's Tyranny]")), "the root is not announced");
	}

	@Test
	void anUnfinishedCollectQuestCannotBeClaimedAndCanBeAbandoned() {
		BlockPos at = TestHost.fresh(22);
		TestHost.run("/dwarf quest reset Dev");
		TestHost.run("/dwarf quest give Dev dwarfs_tyranny:bring_iron");
		int king = summon("dwarfs_tyranny:dwarf_king", at.offset(0, 0, 2));
		TestHost.run("/give minecraft:iron_ingot 7");
		TestHost.run("interact " + king);
		QuestOffer active = board().getOffer(0);
		assertTrue(active.active());
		// Collect progress is counted from the inventory at the time the board opens.
		assertEquals(7, active.progress());
		// At 7 of the amount, button 0 only reports progress and does not claim, so reputation
		// stays at 0.
		assertNotNull(said(TestHost.run("button 0"), "[chat] Quest progress: 7/" + active.amount()));
		assertEquals(0, reputation());
		TestHost.run("interact " + king);
		// Button 100 abandons the active quest, and the seven ingots stay in the inventory.
		TestHost.run("button 100");
		assertFalse(QuestManager.hasActiveQuest(TestHost.player()));
		assertEquals(7, TestHost.player().getInventory().countItem(Items.IRON_INGOT));
	}

	@Test
	void aMythrilOreMinedWithAPickaxeDropsRawMythrilAndCountsForABreakQuestAndByHandDropsNothing() {
		// The ore sits two blocks south of the fresh position.
		BlockPos ore = TestHost.fresh(27).south(2);
		String at = ore.getX() + " " + ore.getY() + " " + ore.getZ();
		TestHost.run("/dwarf quest reset Dev");
		TestHost.run("/dwarf quest give Dev dwarfs_tyranny:mine_mythril_ore");
		TestHost.run("/setblock " + at + " dwarfs_tyranny:mythril_ore");
		TestHost.run("/give minecraft:iron_pickaxe");
		TestHost.run("look " + (ore.getX() + 0.5) + " 0.5 " + (ore.getZ() + 0.5));
		assertNotNull(said(TestHost.run("mine"), "[spawned] 1 dwarfs_tyranny:raw_mythril"));
		// Quest progress lives in the player's persistent data, as the "Progress" int of the
		// ACTIVE_QUEST_KEY compound.
		assertEquals(1, TestHost.player().getPersistentData().getCompound(QuestManager.ACTIVE_QUEST_KEY).getInt("Progress"));
		TestHost.run("/setblock " + at + " dwarfs_tyranny:mythril_ore");
		// Switches to hotbar slot 1, which was given nothing, so the next mine is done by hand.
		TestHost.run("select 1");
		List<String> byHand = TestHost.run("mine");
		assertNotNull(said(byHand, "[mine] " + ore.toShortString() + " broken"));
		// Mined by hand, the ore breaks but spawns no item.
		assertNull(said(byHand, "[spawned]"), byHand.toString());
	}

	private static QuestGuiMenu board() {
		// The server player's open menu, cast to the quest board; this throws if another menu is
		// open.
		return (QuestGuiMenu) TestHost.player().containerMenu;
	}

	private static QuestGuiMenu clientBoard() {
		// The client player's menu; it is asserted non-null so a missing sync fails clearly.
		QuestGuiMenu menu = (QuestGuiMenu) Minecraft.getInstance().player.containerMenu;
		assertNotNull(menu);
		return menu;
	}
}
