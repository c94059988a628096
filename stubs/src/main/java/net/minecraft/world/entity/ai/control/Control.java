// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;

public interface Control {
	// Turns from one angle toward the other the short way round, by at most maxDelta.
	default float rotateTowards(float from, float to, float maxDelta) {
		return from + Mth.clamp(Mth.wrapDegrees(to - from), -maxDelta, maxDelta);
	}
}
