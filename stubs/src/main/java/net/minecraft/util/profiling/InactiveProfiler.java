// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.util.profiling;

public final class InactiveProfiler implements ProfilerFiller {
	public static final InactiveProfiler INSTANCE = new InactiveProfiler();

	private InactiveProfiler() {
	}
}
