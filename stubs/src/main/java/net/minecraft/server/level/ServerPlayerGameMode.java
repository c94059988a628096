// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A server player's game mode. */
public class ServerPlayerGameMode {
	private GameType gameModeForPlayer = GameType.SURVIVAL;

	public ServerPlayerGameMode(ServerPlayer player) {
	}

	public boolean changeGameModeForPlayer(GameType gameType) {
		if (gameType == gameModeForPlayer) return false;
		gameModeForPlayer = gameType;
		return true;
	}

	public GameType getGameModeForPlayer() {
		return gameModeForPlayer;
	}
}
