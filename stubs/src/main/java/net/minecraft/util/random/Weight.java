// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.util.random;

public record Weight(int asInt) {
	/**
	 * A negative weight is accepted here, while the game's Weight.of throws an exception for it.
	 */
	public static Weight of(int weight) {
		return new Weight(weight);
	}
}
