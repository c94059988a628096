// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
	T get() throws IOException;
}
