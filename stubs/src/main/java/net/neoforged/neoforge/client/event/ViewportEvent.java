// Stand-in for NeoForge's events: only what this mod calls (game bus). The host draws no frames and never posts them.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
	private final Camera camera;
	private final double partialTick;

	protected ViewportEvent(Camera camera, double partialTick) {
		this.camera = camera;
		this.partialTick = partialTick;
	}

	public Camera getCamera() {
		return camera;
	}

	public double getPartialTick() {
		return partialTick;
	}

	/** The game posts it when the camera's angles are set up; no camera is turned here, so the angles are not kept. */
	public static class ComputeCameraAngles extends ViewportEvent {
		public ComputeCameraAngles(Camera camera, double partialTick) {
			super(camera, partialTick);
		}

		/**
		 * NeoForge's event returns set angles from getYaw, getPitch and getRoll; this stub has no
		 * getters.
		 */
		public void setYaw(float yaw) {
		}

		public void setPitch(float pitch) {
		}

		public void setRoll(float roll) {
		}
	}
}
