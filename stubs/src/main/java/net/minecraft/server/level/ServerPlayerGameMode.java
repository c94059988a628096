// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** A server player's game mode, and the breaking of the block the player has dug through. */
public class ServerPlayerGameMode {
	private final ServerPlayer player;
	private GameType gameModeForPlayer = GameType.SURVIVAL;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	public boolean changeGameModeForPlayer(GameType gameType) {
		// The game's class also keeps the previous mode and updates the player's abilities and
		// player list entry on a change; here only the mode is stored, and
		// ServerPlayer.setGameMode sets the abilities.
		if (gameType == gameModeForPlayer) return false;
		gameModeForPlayer = gameType;
		return true;
	}

	public GameType getGameModeForPlayer() {
		return gameModeForPlayer;
	}

	/**
	 * Breaks the block as a player's digging does: BlockEvent.BreakEvent (which may cancel it), the block removed, then,
	 * when the held tool may harvest it, the block's playerDestroy (its drops) with the tool as it was; the tool wears
	 * by its mineBlock. Returns whether the block was broken.
	 */
	public boolean destroyBlock(BlockPos pos) {
		ServerLevel level = player.serverLevel();
		BlockState state = level.getBlockState(pos);
		if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()
				|| player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
		BlockEntity blockEntity = level.getBlockEntity(pos);
		boolean harvest = !player.isCreative() && player.hasCorrectToolForDrops(state);
		ItemStack tool = player.getMainHandItem();
		ItemStack used = tool.copy();
		if (!player.isCreative()) tool.mineBlock(level, state, pos, player);
		if (!state.onDestroyedByPlayer(level, pos, player, harvest, level.getFluidState(pos))) return false;
		state.getBlock().destroy(level, pos, state);
		if (harvest) state.getBlock().playerDestroy(level, player, pos, state, blockEntity, used);
		return true;
	}
}
