// Stand-in for NeoForge's event: the game posts it before the mouse turns the player; the host has no mouse and never does.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class CalculatePlayerTurnEvent extends Event {
	/**
	 * NeoForge's event keeps both values; this stub drops them.
	 */
	public void setMouseSensitivity(double mouseSensitivity) {
	}

	public void setCinematicCameraEnabled(boolean cinematicCameraEnabled) {
	}
}
