// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util.random;

public interface WeightedEntry {
	Weight getWeight();

	class IntrusiveBase implements WeightedEntry {
		private final Weight weight;

		public IntrusiveBase(Weight weight) {
			this.weight = weight;
		}

		@Override
		public Weight getWeight() {
			return weight;
		}
	}
}
