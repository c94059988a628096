// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
	/**
	 * The target is dropped; NeoForge's event has getTarget.
	 */
	public AttackEntityEvent(Player player, Entity target) {
		super(player);
	}
}
