// Stand-in for the game's class: only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
	public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		// Starts at the origin, not at the level's spawn point as in the game.
		super(level, BlockPos.ZERO, 0.0F, profile);
	}

	/** This client's game mode, as the host's game mode holds it. */
	@Override
	public boolean isSpectator() {
		return Minecraft.getInstance().gameMode.getPlayerMode() == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		return Minecraft.getInstance().gameMode.getPlayerMode() == GameType.CREATIVE;
	}
}
