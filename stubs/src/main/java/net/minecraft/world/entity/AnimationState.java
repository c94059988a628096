// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.function.Consumer;

public class AnimationState {
	private static final long STOPPED = Long.MAX_VALUE;
	private long lastTime = STOPPED;
	private long accumulatedTime;

	public void start(int tick) {
		this.lastTime = tick * 1000L / 20L;
		this.accumulatedTime = 0L;
	}

	public void startIfStopped(int tick) {
		if (!this.isStarted()) this.start(tick);
	}

	public void animateWhen(boolean condition, int tick) {
		if (condition) this.startIfStopped(tick);
		else this.stop();
	}

	public void stop() {
		this.lastTime = STOPPED;
	}

	public void ifStarted(Consumer<AnimationState> action) {
		if (this.isStarted()) action.accept(this);
	}

	public void updateTime(float ageInTicks, float speed) {
		if (this.isStarted()) {
			long now = (long) (ageInTicks * 50.0F);
			this.accumulatedTime += (long) ((now - this.lastTime) * speed);
			this.lastTime = now;
		}
	}

	public long getAccumulatedTime() {
		return this.accumulatedTime;
	}

	public boolean isStarted() {
		return this.lastTime != STOPPED;
	}
}
