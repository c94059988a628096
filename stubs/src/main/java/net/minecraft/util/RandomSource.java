// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import java.util.Random;

/** A seeded random source (the game's legacy one is the same LCG as java.util.Random). */
public interface RandomSource {
	static RandomSource create() {
		return new Simple(new Random().nextLong());
	}

	static RandomSource create(long seed) {
		return new Simple(seed);
	}

	void setSeed(long seed);

	int nextInt(int bound);

	default int nextIntBetweenInclusive(int min, int max) {
		return min + nextInt(max - min + 1);
	}

	long nextLong();

	boolean nextBoolean();

	float nextFloat();

	double nextDouble();

	default double triangle(double center, double spread) {
		return center + spread * (nextDouble() - nextDouble());
	}

	/**
	 * Use from two threads at once works here, as java.util.Random allows; the game's legacy
	 * source throws when it detects it.
	 */
	final class Simple implements RandomSource {
		private final Random random;

		Simple(long seed) {
			this.random = new Random(seed);
		}

		@Override
		public void setSeed(long seed) {
			random.setSeed(seed);
		}

		@Override
		public int nextInt(int bound) {
			return random.nextInt(bound);
		}

		@Override
		public long nextLong() {
			return random.nextLong();
		}

		@Override
		public boolean nextBoolean() {
			return random.nextBoolean();
		}

		@Override
		public float nextFloat() {
			return random.nextFloat();
		}

		@Override
		public double nextDouble() {
			return random.nextDouble();
		}
	}
}
