/*
 * Checks that an advancement earned by a machine while its owner is offline is held and granted
 * when that owner logs in again. revoked clears the shared player's progress first, so the result
 * does not depend on what earlier tests earned.
 */
package net.mellanex.dwarfstyranny.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		// Only the criterion named "done" is revoked, so done() turns false only if that criterion
		// is the one that completes the advancement.
		player.getAdvancements().revoke(advancement, "done");
		return advancement;
	}

	private static boolean done(AdvancementHolder advancement) {
		return TestHost.player().getAdvancements().getOrStartProgress(advancement).isDone();
	}

	@Test
	void aBridgerOwnedByAnOfflinePlayerCreditsItsAdvancementAtTheirNextLogin() {
		BlockPos at = TestHost.fresh(93);
		ServerPlayer player = TestHost.player();
		ServerLevel level = TestHost.level();
		PlayerList players = level.getServer().getPlayerList();
		AdvancementHolder gap = revoked("mind_the_gap");
		AdvancementWorldData.get(level).own(at, player.getUUID());
		// The player is removed from the list before the machine triggers, so the owner recorded
		// for this position is offline.
		players.remove(player);
		ModAdvancements.machine(level, at, "mind_the_gap");
		assertFalse(done(gap));
		// remove left the player object flagged as removed; clearing the flag lets the same object
		// be placed again as a new login.
		player.unsetRemoved();
		players.placeNewPlayer(player);
		assertTrue(done(gap));
		// The ownership record is dropped at the end so it does not stay in the shared world for
		// other tests.
		AdvancementWorldData.get(level).forget(at);
	}
}
