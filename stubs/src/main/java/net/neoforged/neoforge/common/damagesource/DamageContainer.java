// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

// Carries one hit's damage through the damage events.
public class DamageContainer {
	private final DamageSource source;
	private final float originalDamage;
	private float newDamage;

	public DamageContainer(DamageSource source, float originalDamage) {
		this.source = source;
		this.originalDamage = originalDamage;
		this.newDamage = originalDamage;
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

	public void setNewDamage(float damage) {
		this.newDamage = damage;
	}
}
