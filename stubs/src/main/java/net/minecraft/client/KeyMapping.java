// Stand-in for the game's class: only what this mod calls. The host presses and releases keys through setDown.
package net.minecraft.client;

public class KeyMapping {
	private boolean isDown;

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean down) {
		isDown = down;
	}
}
