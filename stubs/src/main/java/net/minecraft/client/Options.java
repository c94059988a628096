// Stand-in for the game's class: only what this mod calls. The settings start at the game's defaults; the host may change them.
package net.minecraft.client;

public class Options {
	public final KeyMapping keyUp = new KeyMapping("key.forward");
	public final KeyMapping keyLeft = new KeyMapping("key.left");
	public final KeyMapping keyDown = new KeyMapping("key.back");
	public final KeyMapping keyRight = new KeyMapping("key.right");
	public final KeyMapping keyJump = new KeyMapping("key.jump");
	public final KeyMapping keyShift = new KeyMapping("key.sneak");
	public final KeyMapping keyAttack = new KeyMapping("key.attack");
	public final KeyMapping keyUse = new KeyMapping("key.use");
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
