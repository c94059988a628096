// Stand-in for the game's class: only what this mod calls. The host draws no frames, so it builds no frustum.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public abstract class Frustum {
	public abstract boolean isVisible(AABB box);
}
