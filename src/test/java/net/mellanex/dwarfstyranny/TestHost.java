/*
 * Gives every test the same launched host and small helpers that drive it through console lines.
 * player, level and run all go through get, so any of them may be the first call and start the
 * host. fresh resets the state that one test could leave for the next, and waitUnharmed and hold
 * wrap a /tick run with a change made before it and undone after.
 */
package net.mellanex.dwarfstyranny;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.GameType;
import standin.Launcher;

/**
 * The mod started once for all tests, through the host's launcher, as a client with its integrated
 * server, so that both sides' handlers run. Tests share one world: each works in its own area.
 */
public final class TestHost {
	/** The server's folder (its config), new for each run of the tests. */
	public static final Path RUN_DIR;

	static {
		try {
			// A new temporary folder for each JVM, so config written by an earlier run is never
			// read back; the checked IOException is rethrown unchecked because a static
			// initializer cannot throw it.
			RUN_DIR = Files.createTempDirectory("dwarfs_tyranny-test-run");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private TestHost() {
	}

	public static Launcher get() {
		return Launcher.start(true, RUN_DIR, System.out);
	}

	public static ServerPlayer player() {
		return get().player;
	}

	public static ServerLevel level() {
		return get().level;
	}

	/** Runs a console line as the player and returns what it printed. */
	public static List<String> run(String line) {
		return get().console.run(line);
	}

	/**
	 * Runs the ticks with the player in creative mode, out of harm's way: a long wait crosses a night of spawning
	 * monsters and skeleton patrols. The player is back in survival after.
	 */
	public static void waitUnharmed(int ticks) {
		// Survival is only restored after run returns, so damage the player should take in
		// survival can only be tested before or after this wait, not during it.
		player().setGameMode(GameType.CREATIVE);
		run("/tick " + ticks);
		player().setGameMode(GameType.SURVIVAL);
	}

	/** Holds the client's key down over the given ticks, then lets it go. */
	public static void hold(String key, int ticks) {
		// The key goes down and up as separate console lines around the tick run, so it is held
		// for that run's ticks; for example hold(key, 20) keeps it pressed across 20 ticks.
		run("key " + key + " on");
		run("/tick " + ticks);
		run("key " + key + " off");
	}

	/**
	 * Clears the world of every entity but the player, resets the player (survival, standing and
	 * still, no menu, items, effects, fire or reputation, full health) and puts it at the floor of
	 * the given area, whose corner it returns. Areas lie 1000 blocks apart on the x axis.
	 */
	public static BlockPos fresh(int area) {
		Launcher host = get();
		ServerPlayer player = host.player;
		List<Entity> others = new ArrayList<>();
		// Entities are gathered first and discarded after the iteration, so the level's entity
		// list is not changed while it is being walked.
		host.level.getAllEntities().forEach(e -> {
			if (e != player)
				others.add(e);
		});
		others.forEach(Entity::discard);
		player.closeContainer();
		player.setGameMode(GameType.SURVIVAL);
		player.getInventory().clearContent();
		// Hotbar slot 0 is selected on the server and, below, on the client, so a following /give
		// lands in the held slot; tests that use an item straight after giving it rely on this.
		player.getInventory().selected = 0;
		player.removeAllEffects();
		player.setHealth(player.getMaxHealth());
		// Both timers are zeroed so a player hurt or killed in an earlier test can be hurt again
		// at once in this one.
		player.deathTime = 0;
		player.invulnerableTime = 0;
		player.clearFire();
		player.stopUsingItem();
		player.setShiftKeyDown(false);
		player.setSprinting(false);
		player.setPose(Pose.STANDING);
		player.setDeltaMovement(Vec3.ZERO);
		player.resetFallDistance();
		// The client's player is null until a client has joined, so the client-side reset is
		// skipped then.
		if (Minecraft.getInstance().player != null)
			Minecraft.getInstance().player.getInventory().selected = 0;
		// Reputation is kept in the player's attached data, so it is cleared through getData
		// rather than on the player itself.
		player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES).dwarfs_reputation = 0;
		// Example: area 63 gives the corner (63000, 0, 0), and the player is put at the block
		// centre (63000.5, 0, 0.5).
		BlockPos corner = new BlockPos(area * 1000, 0, 0);
		player.teleportTo(corner.getX() + 0.5, corner.getY(), corner.getZ() + 0.5);
		// Yaw 0 faces south (+z) and pitch 0 is level, which is why tests place their targets to
		// the south or at positive z offsets.
		player.setYRot(0);
		player.setXRot(0);
		// One tick lets the teleport and the discards take effect, on the client too, before the
		// test acts.
		host.console.tick(1);
		return corner;
	}
}
