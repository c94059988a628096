// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;

// The host has one level: nothing posts this.
public class EntityTravelToDimensionEvent extends EntityEvent implements ICancellableEvent {
	/**
	 * Unlike NeoForge's, takes and keeps no target dimension.
	 */
	public EntityTravelToDimensionEvent(Entity entity) {
		super(entity);
	}
}
