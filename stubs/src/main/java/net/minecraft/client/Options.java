// Stand-in for the game's class: only what this mod calls. The settings start at the game's defaults; the host may change them.
package net.minecraft.client;

public class Options {
	public final KeyMapping keyUp = new KeyMapping();
	public final KeyMapping keyLeft = new KeyMapping();
	public final KeyMapping keyDown = new KeyMapping();
	public final KeyMapping keyRight = new KeyMapping();
	public final KeyMapping keyJump = new KeyMapping();
	public final KeyMapping keyShift = new KeyMapping();
	public final KeyMapping keyAttack = new KeyMapping();
	public boolean hideGui;
	public boolean backgroundForChatOnly = true;
	public double textBackgroundOpacity = 0.5;
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}

	public float getBackgroundOpacity(float fallback) {
		return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity;
	}
}
