// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
	/**
	 * Final here; NeoForge's event lets listeners change strength and ratios.
	 */
	private final float strength;
	private final double ratioX;
	private final double ratioZ;

	public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
		super(target);
		this.strength = strength;
		this.ratioX = ratioX;
		this.ratioZ = ratioZ;
	}

	public float getStrength() {
		return strength;
	}

	public double getRatioX() {
		return ratioX;
	}

	public double getRatioZ() {
		return ratioZ;
	}
}
