/*
 * Exercises the `/dwarf` command tree and the reputation rules through the test host.
 * `TestHost.run` returns the output lines, each tagged with its channel such as [chat], [error],
 * [held] or [suggest], and the tests compare these strings with the server state they change. The
 * host's player, Dev, runs commands with operator rights. The help test builds a second source at
 * permission level 0 to see what a plain player gets. Reputation is read straight from the
 * player's attached `PLAYER_VARIABLES` data, and config changes are undone in finally blocks so
 * later tests see defaults.
 */
package net.mellanex.dwarfstyranny.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.entity.DwarfIdleMob;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.procedures.GetReputationProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class DwarfCommandsTest {
	@Test
	void theHelpMenuHidesConfigAndDebugBelowOperators() throws Exception {
		TestHost.fresh(1);
		List<String> op = TestHost.run("/dwarf help");
		assertTrue(op.get(0).contains("Reputation") && op.get(0).contains("Config") && op.get(0).contains("Debug"), op.toString());
		// With no subcommand, `/dwarf` prints the same menu as `/dwarf help`.
		assertEquals(op, TestHost.run("/dwarf"));

		List<Component> told = new ArrayList<>();
		ServerPlayer player = TestHost.player();
		// Only the permission level (0) differs from the real player: position, level, name,
		// display name, server and entity are all copied. Replies go into `told` instead of chat.
		CommandSourceStack plain = new CommandSourceStack(new CommandSource() {
			public void sendSystemMessage(Component message) { told.add(message); }
			public boolean acceptsSuccess() { return true; }
			public boolean acceptsFailure() { return true; }
			public boolean shouldInformAdmins() { return false; }
		}, player.position(), TestHost.level(), 0, "Dev", player.getDisplayName(), player.getServer(), player);
		// Dispatched directly with the plain source, without the leading slash. Going through
		// `TestHost.run` would instead give the operator menu checked above.
		TestHost.get().server.getCommands().getDispatcher().execute("dwarf help", plain);
		String menu = told.get(0).getString();
		assertTrue(menu.contains("Reputation") && menu.contains("AI"), menu);
		assertFalse(menu.contains("Config") || menu.contains("Debug"), menu);
		// The menu's entries are sibling components. The Reputation entry's click fills the chat
		// box with the command prefix and a trailing space, ready for a subcommand.
		Component reputation = told.get(0).getSiblings().stream().filter(c -> c.getString().equals("Reputation")).findFirst().orElseThrow();
		assertEquals(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/dwarf reputation "), reputation.getStyle().getClickEvent());
	}

	@Test
	void reputationIsSetAddedWithinFiveReadAndSentToTheClient() {
		TestHost.fresh(2);
		assertEquals(List.of("[chat] Dev has a dwarf reputation of 3.0."), TestHost.run("/dwarf reputation set Dev 3"));
		// 3 plus 4 would be 7, but the value is clamped to 5.
		assertEquals(List.of("[chat] Dev has a dwarf reputation of 5.0."), TestHost.run("/dwarf reputation add Dev 4"));
		assertEquals(List.of("[chat] Dev has a dwarf reputation of 5.0."), TestHost.run("/dwarf reputation get"));
		// The argument's range check rejects 9 before the command runs, so the value stays at 5.
		assertTrue(TestHost.run("/dwarf reputation set Dev 9").get(0).startsWith("[error] Integer must not be more than 5"));
		TestHost.run("/tick 1");
		// One tick lets the server's value reach the client player. The client procedure reports
		// 10.0 for the server's 5.0.
		assertEquals(10.0, GetReputationProcedure.execute(Minecraft.getInstance().player));
	}

	@Test
	void hittingADwarfToHalfHealthAndKillingItCostAPointEach() {
		TestHost.fresh(3);
		int villager = summon("dwarfs_tyranny:dwarf_villager");
		TestHost.run("/give minecraft:iron_sword");
		List<Double> reputation = new ArrayList<>();
		for (int hit = 0; hit < 4; hit++) {
			// Twenty ticks between blows let each hit land fully, past the target's post-hurt
			// invulnerability and the sword's recharge.
			TestHost.run("/tick 20");
			TestHost.run("attack " + villager);
			reputation.add(reputation());
		}
		// 20 health, 6 a hit: 14, 8 (half), 2, dead.
		assertEquals(List.of(0.0, -1.0, -1.0, -2.0), reputation);
		int king = summon("dwarfs_tyranny:dwarf_king");
		TestHost.run("attack " + king);
		// A single hit on the king moves the reputation from -2.0 to -5.0.
		assertEquals(-5.0, reputation());
	}

	@Test
	void aHostilePlayerWinsOnePointBackADay() {
		TestHost.fresh(4);
		TestHost.run("/dwarf reputation set Dev -5");
		// The player must stay unharmed through the whole wait. One tick short of a day, the point
		// has not yet come back.
		TestHost.waitUnharmed(23999);
		assertEquals(-5.0, reputation());
		TestHost.run("/tick 1");
		assertEquals(-4.0, reputation());
		// A second unharmed day leaves the value at -4.0.
		TestHost.waitUnharmed(24000);
		assertEquals(-4.0, reputation());
	}

	@Test
	void aConfigSwitchIsSetReadBackAndSaved() throws Exception {
		TestHost.fresh(5);
		try {
			// A false switch reads back as "no", and the change is written at once to the server
			// config file under its file key, `enableGemRequests`.
			assertEquals(List.of("[chat] gem_requests = no"), TestHost.run("/dwarf config set gem_requests false"));
			assertEquals(List.of("[chat] gem_requests = no"), TestHost.run("/dwarf config get gem_requests"));
			String saved = Files.readString(TestHost.RUN_DIR.resolve("serverconfig/dwarfs_tyranny-server.toml"));
			assertTrue(saved.contains("enableGemRequests = false"), saved);
			assertEquals(List.of("[error] Unknown config option."), TestHost.run("/dwarf config set gems true"));
		} finally {
			// The reset runs even when an assertion fails, so later tests start from the default.
			TestHost.run("/dwarf config reset gem_requests");
		}
	}

	@Test
	void configOptionsAndQuestIdsAreSuggestedFromWhatIsTyped() {
		assertEquals(List.of("[suggest] gem_requests"), TestHost.run("suggest /dwarf config set gem"));
		// Quest ids match on their path after the namespace. All matches come back on one line,
		// separated by spaces.
		assertEquals(List.of("[suggest] dwarfs_tyranny:mine_mythril_ore dwarfs_tyranny:mine_stone"), TestHost.run("suggest /dwarf quest give Dev mine"));
	}

	@Test
	void aLookedAtDwarfIsPutToSleepAndWoken() {
		TestHost.fresh(6);
		// With no dwarf in view and no target given, the command refuses. `@s` names the player,
		// which is not a dwarf.
		assertEquals(List.of("[error] Look at a dwarf within 20 blocks or name a target."), TestHost.run("/dwarf dwarf sleep"));
		assertEquals(List.of("[error] The target must be a living dwarf."), TestHost.run("/dwarf dwarf sleep @s"));
		int id = summon("dwarfs_tyranny:dwarf_villager");
		TestHost.run("look " + id);
		DwarfIdleMob dwarf = (DwarfIdleMob) TestHost.level().getEntity(id);
		assertEquals(List.of("[chat] Done."), TestHost.run("/dwarf dwarf sleep"));
		// Sleep takes hold over the following ticks, while wake, addressed by UUID, takes effect
		// at once.
		TestHost.run("/tick 20");
		assertTrue(dwarf.isSleeping());
		TestHost.run("/dwarf dwarf wake " + dwarf.getStringUUID());
		assertFalse(dwarf.isSleeping());
	}

	@Test
	void theAiOfALookedAtDwarfIsStoppedAndResumed() {
		TestHost.fresh(7);
		int id = summon("dwarfs_tyranny:dwarf_guard");
		TestHost.run("look " + id);
		DwarfIdleMob dwarf = (DwarfIdleMob) TestHost.level().getEntity(id);
		assertEquals(List.of("[chat] Done."), TestHost.run("/dwarf ai stop"));
		assertTrue(dwarf.isNoAi());
		assertTrue(TestHost.run("/dwarf ai info").get(0).startsWith("[chat] Dwarf Guard: stopped, target none"));
		TestHost.run("/dwarf ai resume");
		assertFalse(dwarf.isNoAi());
	}

	private static int summon(String type) {
		String line = TestHost.run("/summon " + type).get(0);
		// Takes the digits between " id " and " at " in the summon reply.
		return Integer.parseInt(line.replaceAll(".* id (\\d+) at .*", "$1"));
	}

	private static double reputation() {
		return TestHost.player().getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation;
	}
}
