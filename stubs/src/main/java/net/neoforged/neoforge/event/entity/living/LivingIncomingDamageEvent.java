// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

// Posted first when an entity is hurt; cancelling it prevents the damage.
public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
	/**
	 * Only the source is read here; NeoForge also exposes the amount.
	 */
	private final DamageContainer container;

	public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
		super(entity);
		this.container = container;
	}

	public DamageSource getSource() {
		return container.getSource();
	}
}
