// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
	private final Holder<Attribute> attribute;
	private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
	private double baseValue;

	public AttributeInstance(Holder<Attribute> attribute) {
		this.attribute = attribute;
		this.baseValue = attribute.value().getDefaultValue();
	}

	public double getBaseValue() {
		return this.baseValue;
	}

	/**
	 * Unlike the game, the change is not reported to anything.
	 */
	public void setBaseValue(double baseValue) {
		this.baseValue = baseValue;
	}

	public AttributeModifier getModifier(ResourceLocation id) {
		return this.modifiers.get(id);
	}

	public boolean hasModifier(ResourceLocation id) {
		return this.modifiers.containsKey(id);
	}

	public void addTransientModifier(AttributeModifier modifier) {
		if (this.modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
	}

	/**
	 * This is kept like a transient modifier here, while the game also records it as permanent so
	 * that it is saved with the entity.
	 */
	public void addPermanentModifier(AttributeModifier modifier) {
		this.addTransientModifier(modifier);
	}

	public boolean removeModifier(ResourceLocation id) {
		return this.modifiers.remove(id) != null;
	}

	// base, plus ADD_VALUE; times (1 + sum of ADD_MULTIPLIED_BASE); times each (1 + ADD_MULTIPLIED_TOTAL).
	public double getValue() {
		double base = this.baseValue;
		for (AttributeModifier m : this.modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
		double value = base;
		for (AttributeModifier m : this.modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
		for (AttributeModifier m : this.modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0 + m.amount();
		return this.attribute.value().sanitizeValue(value);
	}

	public void replaceFrom(AttributeInstance other) {
		this.baseValue = other.baseValue;
		this.modifiers.clear();
		this.modifiers.putAll(other.modifiers);
	}
}
