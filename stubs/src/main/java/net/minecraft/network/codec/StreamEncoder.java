// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
	void encode(O buffer, T value);
}
