// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

// Caches line-of-sight answers for one tick.
public class Sensing {
	private final Mob mob;
	private final Set<Integer> seen = new HashSet<>();
	private final Set<Integer> unseen = new HashSet<>();

	public Sensing(Mob mob) {
		this.mob = mob;
	}

	public void tick() {
		this.seen.clear();
		this.unseen.clear();
	}

	public boolean hasLineOfSight(Entity entity) {
		int id = entity.getId();
		if (this.seen.contains(id)) return true;
		if (this.unseen.contains(id)) return false;
		boolean sees = this.mob.hasLineOfSight(entity);
		(sees ? this.seen : this.unseen).add(id);
		return sees;
	}
}
