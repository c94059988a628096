// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.advancements;

import java.util.List;
import java.util.function.Predicate;

/** Groups of criterion names: the advancement is done when every group has a done criterion. */
public record AdvancementRequirements(List<List<String>> requirements) {
	public static AdvancementRequirements allOf(java.util.Collection<String> criteria) {
		return new AdvancementRequirements(criteria.stream().map(List::of).toList());
	}

	public boolean test(Predicate<String> done) {
		if (requirements.isEmpty()) return false;
		for (List<String> group : requirements)
			if (group.stream().noneMatch(done)) return false;
		return true;
	}

	public int size() {
		return requirements.size();
	}
}
