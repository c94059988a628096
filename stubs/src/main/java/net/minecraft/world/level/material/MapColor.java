// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.material;

/** A block's colour on maps. The stand-in's blocks keep the default, NONE (maps are not drawn). */
public class MapColor {
	public static final MapColor NONE = new MapColor();

	private MapColor() {
	}
}
