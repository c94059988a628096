package net.mellanex.dwarfstyranny;

import java.nio.file.Path;
import java.util.List;
import standin.Launcher;

/**
 * The mod started once for all tests, through the host's launcher, as a client with its integrated
 * server, so that both sides' handlers run.
 */
public final class TestHost {
	private TestHost() {
	}

	public static Launcher get() {
		return Launcher.start(true, Path.of("target/mod/test-run"), System.out);
	}

	/** Runs a console line as the player and returns what it printed. */
	public static List<String> run(String line) {
		return get().console.run(line);
	}
}
