// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.control;

public interface Control {
	default float rotateTowards(float from, float to, float maxDelta) {
		float delta = to - from;
		while (delta < -180.0F) delta += 360.0F;
		while (delta >= 180.0F) delta -= 360.0F;
		return from + Math.max(-maxDelta, Math.min(maxDelta, delta));
	}
}
