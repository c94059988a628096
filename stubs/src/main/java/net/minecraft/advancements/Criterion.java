// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

// Stand-in: a criterion keeps its trigger id only; criteria are granted by the mod's own awards.
public record Criterion<T>(ResourceLocation trigger) {
}
