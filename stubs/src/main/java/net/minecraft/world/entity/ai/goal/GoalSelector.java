// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class GoalSelector {
	private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
	// The running goal that holds each flag.
	private final Map<Goal.Flag, WrappedGoal> holders = new EnumMap<>(Goal.Flag.class);

	public void addGoal(int priority, Goal goal) {
		this.availableGoals.add(new WrappedGoal(priority, goal));
	}

	// Stops the goals that may not go on; then, in the order they were added, starts each usable goal whose flags are
	// free or held by an interruptable goal of a lower priority (which it stops).
	public void tick() {
		List<WrappedGoal> goals = List.copyOf(this.availableGoals);
		for (WrappedGoal goal : goals) if (goal.isRunning() && !goal.canContinueToUse()) goal.stop();
		this.holders.values().removeIf(holder -> !holder.isRunning());
		for (WrappedGoal goal : goals) {
			if (goal.isRunning() || !this.mayTakeFlags(goal) || !goal.canUse()) continue;
			for (Goal.Flag flag : goal.getFlags()) {
				WrappedGoal holder = this.holders.put(flag, goal);
				if (holder != null) holder.stop();
			}
			goal.start();
		}
		this.tickRunningGoals(true);
	}

	private boolean mayTakeFlags(WrappedGoal goal) {
		for (Goal.Flag flag : goal.getFlags()) {
			WrappedGoal holder = this.holders.get(flag);
			if (holder != null && (!holder.isInterruptable() || holder.getPriority() <= goal.getPriority())) return false;
		}
		return true;
	}

	public void tickRunningGoals(boolean tickAll) {
		for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
			if (goal.isRunning() && (tickAll || goal.requiresUpdateEveryTick())) goal.tick();
		}
	}

	public Set<WrappedGoal> getAvailableGoals() {
		return this.availableGoals;
	}

	public Stream<WrappedGoal> getRunningGoals() {
		return this.availableGoals.stream().filter(WrappedGoal::isRunning);
	}
}
