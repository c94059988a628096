// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {
	private final Level level;
	private final Explosion explosion;

	public ExplosionEvent(Level level, Explosion explosion) {
		this.level = level;
		this.explosion = explosion;
	}

	public Level getLevel() {
		return level;
	}

	public Explosion getExplosion() {
		return explosion;
	}

	// Posted before the explosion does anything; cancelling stops it.
	public static class Start extends ExplosionEvent implements ICancellableEvent {
		public Start(Level level, Explosion explosion) {
			super(level, explosion);
		}
	}

	// Posted once the explosion knows what it hits.
	public static class Detonate extends ExplosionEvent {
		/**
		 * The entity list is dropped; NeoForge's Detonate exposes it through getAffectedEntities.
		 */
		public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
			super(level, explosion);
		}
	}
}
