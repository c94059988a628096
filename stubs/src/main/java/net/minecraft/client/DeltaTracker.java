// Stand-in for the game's interface: only what this mod calls.
package net.minecraft.client;

public interface DeltaTracker {
	float getGameTimeDeltaPartialTick(boolean runsNormally);

	/** The host draws no frames between ticks: the partial tick is 0, or 1 when the game is paused or not asked to run normally. */
	class Timer implements DeltaTracker {
		private boolean frozen;

		public void updatePauseState(boolean paused) {
			frozen = paused;
		}

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			return runsNormally && !frozen ? 0.0F : 1.0F;
		}
	}
}
