// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util.profiling;

/** Profiling sections; the stand-in records nothing. */
public interface ProfilerFiller {
	default void push(String name) {
	}

	default void pop() {
	}

	default void popPush(String name) {
		pop();
		push(name);
	}
}
