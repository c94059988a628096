// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
	void encode(T value, O buffer);
}
