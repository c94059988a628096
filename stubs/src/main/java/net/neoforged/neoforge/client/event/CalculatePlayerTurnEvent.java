// Stand-in for NeoForge's event: posted on the game bus before the mouse turns the player.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class CalculatePlayerTurnEvent extends Event {
	private double mouseSensitivity;
	private boolean cinematicCameraEnabled;

	public CalculatePlayerTurnEvent(double mouseSensitivity, boolean cinematicCameraEnabled) {
		this.mouseSensitivity = mouseSensitivity;
		this.cinematicCameraEnabled = cinematicCameraEnabled;
	}

	public double getMouseSensitivity() {
		return mouseSensitivity;
	}

	public void setMouseSensitivity(double mouseSensitivity) {
		this.mouseSensitivity = mouseSensitivity;
	}

	public boolean getCinematicCameraEnabled() {
		return cinematicCameraEnabled;
	}

	public void setCinematicCameraEnabled(boolean cinematicCameraEnabled) {
		this.cinematicCameraEnabled = cinematicCameraEnabled;
	}
}
