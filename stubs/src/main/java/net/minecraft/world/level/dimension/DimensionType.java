// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.dimension;

/** The shape of a dimension: its lowest y, its height and the height teleports stay within. */
public record DimensionType(int minY, int height, int logicalHeight, boolean hasSkyLight, boolean hasFixedTime) {
}
