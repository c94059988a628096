// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
	private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) {
		this.supplier = supplier;
	}

	public AttributeInstance getInstance(Holder<Attribute> attribute) {
		// Unlike the game's map, instances made here get no change callback, so no modified
		// attributes are tracked for syncing.
		return this.attributes.computeIfAbsent(attribute, this.supplier::createInstance);
	}

	public double getValue(Holder<Attribute> attribute) {
		AttributeInstance instance = this.attributes.get(attribute);
		return instance != null ? instance.getValue() : this.supplier.getValue(attribute);
	}

	public double getBaseValue(Holder<Attribute> attribute) {
		AttributeInstance instance = this.attributes.get(attribute);
		return instance != null ? instance.getBaseValue() : this.supplier.getBaseValue(attribute);
	}
}
