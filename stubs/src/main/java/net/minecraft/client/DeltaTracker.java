// Stand-in for the game's interface: only what this mod calls. The host's frames set the timer's values.
package net.minecraft.client;

public interface DeltaTracker {
	float getGameTimeDeltaTicks();

	float getGameTimeDeltaPartialTick(boolean runsNormally);

	float getRealtimeDeltaTicks();

	class Timer implements DeltaTracker {
		private float deltaTicks;
		private float partialTick;
		private boolean frozen;

		/** Sets the time of the frame being drawn: ticks since the last frame and the fraction into the current tick. */
		public void advance(float deltaTicks, float partialTick) {
			this.deltaTicks = deltaTicks;
			this.partialTick = partialTick;
		}

		public void updatePauseState(boolean paused) {
			frozen = paused;
		}

		@Override
		public float getGameTimeDeltaTicks() {
			return frozen ? 0 : deltaTicks;
		}

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			return runsNormally && !frozen ? partialTick : 1.0F;
		}

		@Override
		public float getRealtimeDeltaTicks() {
			return deltaTicks;
		}
	}
}
