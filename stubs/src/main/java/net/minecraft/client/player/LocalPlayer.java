// Stand-in for the game's class: only what this mod calls. The host's client player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	protected final Minecraft minecraft;
	public Input input = new Input();

	public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
		super(level, profile);
		this.minecraft = minecraft;
		this.connection = connection;
	}

	@Override
	public boolean isLocalPlayer() {
		return true;
	}

	/** Closes the menu here and, as the server does on the close packet, the server player's menu. */
	@Override
	public void closeContainer() {
		connection.serverPlayer().closeContainer();
		clientSideCloseContainer();
	}

	/** Closes the menu and its screen here only, as on the server's close packet. */
	public void clientSideCloseContainer() {
		super.closeContainer();
		minecraft.setScreen(null);
	}
}
