// Stand-in for the game's class: only what this mod calls. Cubes are not kept (nothing draws them), so neither is the growth.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
	public CubeDeformation(float grow) {
	}
}
