// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util.profiling;

/** Profiling sections; the stand-in profiles nothing, and the mod only passes it along. */
public interface ProfilerFiller {
}
