// Stand-in for NeoForge's event: the game posts it when a third-person camera's distance is worked out; the host draws no frames and never does.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/**
 * There is no getDistance here, and set distances are dropped, unlike in NeoForge's event.
 */
public class CalculateDetachedCameraDistanceEvent extends Event {
	private final Camera camera;

	public CalculateDetachedCameraDistanceEvent(Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	/** Nothing places a third-person camera here, so the distance is not kept. */
	public void setDistance(float distance) {
	}
}
