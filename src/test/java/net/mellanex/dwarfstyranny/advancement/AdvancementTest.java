package net.mellanex.dwarfstyranny.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import org.junit.jupiter.api.Test;

class AdvancementTest {
	/** The shipped advancement of the path, taken back from the player: tests share one player. */
	private static AdvancementHolder revoked(String path) {
		ServerPlayer player = TestHost.player();
		AdvancementHolder advancement = player.server.getAdvancements().get(ModAdvancements.id("progression/" + path));
		player.getAdvancements().revoke(advancement, "done");
		return advancement;
	}

	private static boolean done(AdvancementHolder advancement) {
		return TestHost.player().getAdvancements().getOrStartProgress(advancement).isDone();
	}

	@Test
	void aQuestThatLiftsReputationToFiveGrantsFriendOfTheDwarvesWithTheRootAndTellsTheChat() {
		TestHost.fresh(92);
		AdvancementHolder friend = revoked("friend_of_the_dwarves");
		AdvancementHolder root = revoked("root");
		TestHost.run("/dwarf quest reset Dev");
		TestHost.run("/dwarf reputation set Dev 4");
		TestHost.run("/dwarf quest give Dev dwarfs_tyranny:bring_iron");
		assertFalse(done(friend));
		List<String> out = TestHost.run("/dwarf quest complete Dev dwarfs_tyranny:bring_iron");
		assertTrue(done(friend));
		assertTrue(done(root), "every progression advancement earns the root");
		assertTrue(out.contains("[chat] Dev has completed the challenge [Friend of the Dwarves]"), out.toString());
		assertFalse(out.stream().anyMatch(line -> line.contains("[Dwarf's Tyranny]")), "the root is not announced");
	}

	@Test
	void aBridgerOwnedByAnOfflinePlayerCreditsItsAdvancementAtTheirNextLogin() {
		BlockPos at = TestHost.fresh(93);
		ServerPlayer player = TestHost.player();
		ServerLevel level = TestHost.level();
		PlayerList players = level.getServer().getPlayerList();
		AdvancementHolder gap = revoked("mind_the_gap");
		AdvancementWorldData.get(level).own(at, player.getUUID());
		players.remove(player);
		ModAdvancements.machine(level, at, "mind_the_gap");
		assertFalse(done(gap));
		player.unsetRemoved();
		players.placeNewPlayer(player);
		assertTrue(done(gap));
		AdvancementWorldData.get(level).forget(at);
	}
}
