/*
 * Checks that reputation, the recovery timer in persistent data and the active quest survive both
 * a save/load round trip and death followed by respawn. The respawn test snapshots the dead
 * player's values and compares them with the new ServerPlayer object the host now returns. It then
 * resets the quest, because later tests share the same player.
 */
package net.mellanex.dwarfstyranny.reputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.quest.QuestManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The player's reputation, its recovery timer and its quest stay with the player: saved with it, and kept through death. */
class PlayerDataKeptTest {
	/**
	 * The persistent-data key of the recovery timer, an int that counts ticks.
	 */
	private static final String TIMER = "dwarfs_tyranny:reputation_recovery_ticks";

	private static double reputation() {
		return TestHost.player().getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation;
	}

	@Test
	void reputationIsSavedWithThePlayer() {
		TestHost.fresh(122);
		TestHost.run("/dwarf reputation set Dev 4");
		CompoundTag saved = TestHost.player().saveWithoutId(new CompoundTag());
		TestHost.run("/dwarf reputation set Dev -2");
		// Loading the snapshot undoes the change to -2 and restores the saved 4.
		TestHost.player().load(saved);
		assertEquals(4.0, reputation());
	}

	@Test
	void aPlayerWhoDiesAndRespawnsKeepsReputationRecoveryTimeAndQuest() {
		TestHost.fresh(123);
		TestHost.run("/dwarf quest reset Dev");
		TestHost.run("/dwarf reputation set Dev -5");
		TestHost.run("/dwarf quest give Dev dwarfs_tyranny:mine_stone");
		// Thirty ticks at -5 reputation start the recovery timer, which is asserted positive
		// below.
		TestHost.run("/tick 30");
		ServerPlayer dead = TestHost.player();
		// A copy of the quest taken before death, compared for equality after respawn.
		CompoundTag quest = dead.getPersistentData().getCompound(QuestManager.ACTIVE_QUEST_KEY);
		int timer = dead.getPersistentData().getInt(TIMER);
		assertTrue(timer > 0);
		TestHost.run("/kill");
		assertFalse(dead.isAlive());
		List<String> respawned = TestHost.run("respawn");
		ServerPlayer player = TestHost.player();
		assertNotSame(dead, player, String.join("\n", respawned));
		assertTrue(player.isAlive());
		// After respawn the server lists only the new player object.
		assertEquals(List.of(player), TestHost.get().server.getPlayerList().getPlayers());
		assertEquals(-5.0, reputation());
		assertEquals(timer, player.getPersistentData().getInt(TIMER));
		assertEquals(quest, player.getPersistentData().getCompound(QuestManager.ACTIVE_QUEST_KEY));
		assertTrue(TestHost.run("/dwarf reputation get").stream().anyMatch(line -> line.startsWith("[chat]")), "the console follows the new player");
		TestHost.run("/dwarf quest reset Dev");
	}
}
