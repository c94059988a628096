// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

// The noise state of world generation; the stand-in generates nothing, so it holds nothing.
public final class RandomState {
}
