// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
	private LivingDamageEvent(LivingEntity entity) {
		super(entity);
	}

	// Posted before health is lowered.
	public static class Pre extends LivingDamageEvent {
		/**
		 * The container is ignored, so this stub offers no way to read or change the damage,
		 * unlike NeoForge's Pre.
		 */
		public Pre(LivingEntity entity, DamageContainer container) {
			super(entity);
		}
	}

	// Posted after health was lowered; the values are a record of what happened.
	public static class Post extends LivingDamageEvent {
		private final DamageSource source;
		private final float originalDamage;
		private final float newDamage;

		public Post(LivingEntity entity, DamageContainer container) {
			super(entity);
			this.source = container.getSource();
			this.originalDamage = container.getOriginalDamage();
			this.newDamage = container.getNewDamage();
		}

		public DamageSource getSource() {
			return source;
		}

		public float getOriginalDamage() {
			return originalDamage;
		}

		public float getNewDamage() {
			return newDamage;
		}
	}
}
