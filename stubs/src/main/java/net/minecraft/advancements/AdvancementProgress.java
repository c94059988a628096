// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One player's progress on one advancement: which criteria are done. */
public class AdvancementProgress {
	private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
	private AdvancementRequirements requirements = new AdvancementRequirements(List.of());

	/** Matches the progress to the advancement's current criteria, keeping what is still named. */
	public void update(AdvancementRequirements requirements) {
		this.requirements = requirements;
		Map<String, CriterionProgress> old = new LinkedHashMap<>(criteria);
		criteria.clear();
		for (List<String> group : requirements.requirements())
			for (String name : group) criteria.put(name, old.getOrDefault(name, new CriterionProgress()));
	}

	public boolean isDone() {
		return requirements.test(name -> {
			CriterionProgress progress = criteria.get(name);
			return progress != null && progress.isDone();
		});
	}

	public boolean hasProgress() {
		return criteria.values().stream().anyMatch(CriterionProgress::isDone);
	}

	public boolean grantProgress(String criterion) {
		CriterionProgress progress = criteria.get(criterion);
		if (progress == null || progress.isDone()) return false;
		progress.grant();
		return true;
	}

	public boolean revokeProgress(String criterion) {
		CriterionProgress progress = criteria.get(criterion);
		if (progress == null || !progress.isDone()) return false;
		progress.revoke();
		return true;
	}

	public CriterionProgress getCriterion(String criterion) {
		return criteria.get(criterion);
	}

	public Iterable<String> getRemainingCriteria() {
		List<String> list = new ArrayList<>();
		criteria.forEach((name, progress) -> {
			if (!progress.isDone()) list.add(name);
		});
		return list;
	}

	public Iterable<String> getCompletedCriteria() {
		List<String> list = new ArrayList<>();
		criteria.forEach((name, progress) -> {
			if (progress.isDone()) list.add(name);
		});
		return list;
	}
}
