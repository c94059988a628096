/*
 * Holds the shared helpers for this package's tests: summoning an entity and parsing its id from
 * the console output, finding a printed line that contains some text, and reading the player's
 * reputation. All three go through TestHost, so they act on the host's single level and player.
 */
package net.mellanex.dwarfstyranny.quest;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.minecraft.core.BlockPos;

/** What this package's tests read back from the console and the player. */
final class Host {
	private Host() {
	}

	/** Summons an entity at the block's centre and returns its id. */
	static int summon(String type, BlockPos pos) {
		// Adding 0.5 to x and z centres the entity on the block. If no "[summon]" line is printed,
		// line is null and the parse below throws.
		String line = said(TestHost.run("/summon " + type + " " + (pos.getX() + 0.5) + " " + pos.getY() + " " + (pos.getZ() + 0.5)), "[summon]");
		// This takes the text after the first " id " up to the next space. For example "... id 42
		// at ..." gives 42.
		return Integer.parseInt(line.split(" id ")[1].split(" ")[0]);
	}

	/** The first printed line that contains the text, or null. */
	static String said(List<String> lines, String text) {
		return lines.stream().filter(line -> line.contains(text)).findFirst().orElse(null);
	}

	static double reputation() {
		// Reads the reputation stored in the server player's attached variables.
		return TestHost.player().getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation;
	}
}
