// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public class WrappedGoal extends Goal {
	private final Goal goal;
	private final int priority;
	private boolean isRunning;

	public WrappedGoal(int priority, Goal goal) {
		this.priority = priority;
		this.goal = goal;
	}

	@Override
	public boolean canUse() {
		return this.goal.canUse();
	}

	@Override
	public boolean canContinueToUse() {
		return this.goal.canContinueToUse();
	}

	@Override
	public boolean isInterruptable() {
		return this.goal.isInterruptable();
	}

	@Override
	public void start() {
		if (!this.isRunning) {
			this.isRunning = true;
			this.goal.start();
		}
	}

	@Override
	public void stop() {
		if (this.isRunning) {
			this.isRunning = false;
			this.goal.stop();
		}
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return this.goal.requiresUpdateEveryTick();
	}

	@Override
	public void tick() {
		this.goal.tick();
	}

	/**
	 * Unlike the game, setFlags is not passed on to the wrapped goal: it fills the wrapper's own
	 * set, which getFlags never reads.
	 */
	@Override
	public EnumSet<Flag> getFlags() {
		return this.goal.getFlags();
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	public int getPriority() {
		return this.priority;
	}

	public Goal getGoal() {
		return this.goal;
	}

	@Override
	public boolean equals(Object other) {
		return this == other || other != null && this.getClass() == other.getClass() && this.goal.equals(((WrappedGoal) other).goal);
	}

	@Override
	public int hashCode() {
		return this.goal.hashCode();
	}
}
