// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
	private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
		@Override
		public boolean canUse() {
			return false;
		}
	});
	private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
	private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
	private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

	public void addGoal(int priority, Goal goal) {
		this.availableGoals.add(new WrappedGoal(priority, goal));
	}

	public void removeAllGoals(Predicate<Goal> filter) {
		this.availableGoals.removeIf(wrapped -> {
			if (!filter.test(wrapped.getGoal())) return false;
			if (wrapped.isRunning()) wrapped.stop();
			return true;
		});
	}

	private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
		for (Goal.Flag flag : goal.getFlags()) if (flags.contains(flag)) return true;
		return false;
	}

	private static boolean goalCanBeReplacedForAllFlags(WrappedGoal goal, Map<Goal.Flag, WrappedGoal> locked) {
		for (Goal.Flag flag : goal.getFlags()) if (!locked.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) return false;
		return true;
	}

	// Stops goals that can no longer continue, then starts usable goals whose flags are free or held by a lower priority.
	public void tick() {
		List<WrappedGoal> goals = List.copyOf(this.availableGoals);
		for (WrappedGoal goal : goals) {
			if (goal.isRunning() && (goalContainsAnyFlags(goal, this.disabledFlags) || !goal.canContinueToUse())) goal.stop();
		}
		this.lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
		for (WrappedGoal goal : goals) {
			if (!goal.isRunning() && this.availableGoals.contains(goal) && !goalContainsAnyFlags(goal, this.disabledFlags)
					&& goalCanBeReplacedForAllFlags(goal, this.lockedFlags) && goal.canUse()) {
				for (Goal.Flag flag : goal.getFlags()) {
					this.lockedFlags.getOrDefault(flag, NO_GOAL).stop();
					this.lockedFlags.put(flag, goal);
				}
				goal.start();
			}
		}
		this.tickRunningGoals(true);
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

	public void disableControlFlag(Goal.Flag flag) {
		this.disabledFlags.add(flag);
	}

	public void enableControlFlag(Goal.Flag flag) {
		this.disabledFlags.remove(flag);
	}
}
