// Stand-in for the game's class: only what this mod calls. The host's client player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	protected final Minecraft minecraft;
	/**
	 * A plain Input, whose tick changes nothing, until replaced; the game's field starts null.
	 */
	public Input input = new Input();

	public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
		super(level, profile);
		this.minecraft = minecraft;
		this.connection = connection;
	}

	/**
	 * Reads the movement keys (NeoForge's input event may change what they give), then hands the input to the
	 * server player: the host's server moves the player, as the game's client moves it and tells the server.
	 */
	@Override
	public void aiStep() {
		boolean wasShiftKeyDown = input.shiftKeyDown;
		// Fixed 0.3; in the game Swift Sneak raises this multiplier.
		input.tick(isCrouching(), 0.3F);
		NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
		ServerPlayer server = connection.serverPlayer();
		server.xxa = input.leftImpulse;
		server.zza = input.forwardImpulse;
		server.setJumping(input.jumping);
		if (input.shiftKeyDown != wasShiftKeyDown) server.setShiftKeyDown(input.shiftKeyDown);
		super.aiStep();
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
