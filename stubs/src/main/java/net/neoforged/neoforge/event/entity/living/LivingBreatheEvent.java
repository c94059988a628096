// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
	private boolean canBreathe;
	/**
	 * Air amounts are fixed here; NeoForge's event also lets listeners set them.
	 */
	private final int consumeAirAmount;
	private final int refillAirAmount;

	public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
		super(entity);
		this.canBreathe = canBreathe;
		this.consumeAirAmount = consumeAirAmount;
		this.refillAirAmount = refillAirAmount;
	}

	public boolean canBreathe() {
		return canBreathe;
	}

	public void setCanBreathe(boolean canBreathe) {
		this.canBreathe = canBreathe;
	}

	public int getConsumeAirAmount() {
		return consumeAirAmount;
	}

	public int getRefillAirAmount() {
		return refillAirAmount;
	}
}
