// Stand-in for NeoForge's event: posted on the game bus when a third-person camera's distance is worked out.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class CalculateDetachedCameraDistanceEvent extends Event {
	private final Camera camera;
	private final boolean cameraFlipped;
	private final float entityScale;
	private float distance;

	public CalculateDetachedCameraDistanceEvent(Camera camera, boolean cameraFlipped, float entityScale, float distance) {
		this.camera = camera;
		this.cameraFlipped = cameraFlipped;
		this.entityScale = entityScale;
		this.distance = distance;
	}

	public Camera getCamera() {
		return camera;
	}

	public boolean isCameraFlipped() {
		return cameraFlipped;
	}

	public float getEntityScalingFactor() {
		return entityScale;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
}
