// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
	protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
	}

	public boolean isPanicking() {
		// Only running goals count; the game first checks the brain's panic memory.
		return this.goalSelector.getRunningGoals().anyMatch(goal -> goal.getGoal() instanceof PanicGoal);
	}
}
