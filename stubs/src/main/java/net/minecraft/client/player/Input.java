// Stand-in for the game's class: the movement input of the local player, read from the keys each tick.
package net.minecraft.client.player;

public class Input {
	public float leftImpulse;
	public float forwardImpulse;
	public boolean up;
	public boolean down;
	public boolean left;
	public boolean right;
	public boolean jumping;
	public boolean shiftKeyDown;

	public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
	}
}
