// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A server player's game mode. */
public class ServerPlayerGameMode {
	protected final ServerPlayer player;
	private GameType gameModeForPlayer = GameType.SURVIVAL;
	private GameType previousGameModeForPlayer;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	public boolean changeGameModeForPlayer(GameType gameType) {
		if (gameType == gameModeForPlayer) return false;
		previousGameModeForPlayer = gameModeForPlayer;
		gameModeForPlayer = gameType;
		return true;
	}

	public GameType getGameModeForPlayer() {
		return gameModeForPlayer;
	}

	public boolean isSurvival() {
		return gameModeForPlayer.isSurvival();
	}

	public boolean isCreative() {
		return gameModeForPlayer.isCreative();
	}
}
