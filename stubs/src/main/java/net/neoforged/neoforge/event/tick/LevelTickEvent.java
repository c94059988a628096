// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

public abstract class LevelTickEvent extends LevelEvent {
	/**
	 * hasTime is dropped; NeoForge's event has haveTime.
	 */
	protected LevelTickEvent(BooleanSupplier hasTime, Level level) {
		super(level);
	}

	@Override
	public Level getLevel() {
		return (Level) super.getLevel();
	}

	public static class Pre extends LevelTickEvent {
		public Pre(BooleanSupplier hasTime, Level level) {
			super(hasTime, level);
		}
	}

	public static class Post extends LevelTickEvent {
		public Post(BooleanSupplier hasTime, Level level) {
			super(hasTime, level);
		}
	}
}
