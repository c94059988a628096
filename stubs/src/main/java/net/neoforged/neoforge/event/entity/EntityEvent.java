// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.bus.api.Event;

public abstract class EntityEvent extends Event {
	private final Entity entity;

	public EntityEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	// Posted when an entity's size is refreshed; the new size can be replaced.
	public static class Size extends EntityEvent {
		private EntityDimensions newSize;

		/**
		 * Pose and old size are dropped in this stub, which has no getPose or getOldSize, unlike
		 * NeoForge's event.
		 */
		public Size(Entity entity, Pose pose, EntityDimensions oldSize, EntityDimensions newSize) {
			super(entity);
			this.newSize = newSize;
		}

		public EntityDimensions getNewSize() {
			return newSize;
		}

		public void setNewSize(EntityDimensions size) {
			this.newSize = size;
		}
	}
}
