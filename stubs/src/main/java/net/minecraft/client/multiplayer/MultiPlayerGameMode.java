// Stand-in for the game's class: only what this mod calls. Menu clicks act on the client's menu and, as the server would, on the server player's menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
	private final ClientPacketListener connection;
	private GameType localPlayerMode;

	public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection, GameType localPlayerMode) {
		this.connection = connection;
		this.localPlayerMode = localPlayerMode;
	}

	public GameType getPlayerMode() {
		return localPlayerMode;
	}

	public void setLocalMode(GameType mode) {
		localPlayerMode = mode;
	}

	public void handleInventoryButtonClick(int containerId, int buttonId) {
		ServerPlayer player = connection.serverPlayer();
		AbstractContainerMenu menu = player.containerMenu;
		if (menu.containerId == containerId && !player.isSpectator() && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
			menu.broadcastChanges();
		}
	}

	public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
		AbstractContainerMenu menu = player.containerMenu;
		if (menu.containerId != containerId) return;
		menu.clicked(slotId, button, clickType, player);
		ServerPlayer serverPlayer = connection.serverPlayer();
		// Unlike the game's server handler, this skips the still-valid menu check and the state id
		// and slot comparison before clicking.
		if (serverPlayer.containerMenu.containerId == containerId && !serverPlayer.isSpectator()) {
			serverPlayer.containerMenu.clicked(slotId, button, clickType, serverPlayer);
			serverPlayer.containerMenu.broadcastChanges();
		}
	}
}
