// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft;

import java.util.function.Consumer;

public class Util {
	public static long getMillis() {
		return System.nanoTime() / 1000000L;
	}

	public static <T> T make(T object, Consumer<? super T> initializer) {
		initializer.accept(object);
		return object;
	}
}
