// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.biome;

// Chooses the biome at each position during world generation, which the stand-in does not run.
public abstract class BiomeSource {
}
