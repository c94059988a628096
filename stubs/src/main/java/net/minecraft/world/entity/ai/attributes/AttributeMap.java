// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
	private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) {
		this.supplier = supplier;
	}

	public AttributeInstance getInstance(Holder<Attribute> attribute) {
		return this.attributes.computeIfAbsent(attribute, a -> this.supplier.createInstance(changed -> {}, a));
	}

	public boolean hasAttribute(Holder<Attribute> attribute) {
		return this.attributes.get(attribute) != null || this.supplier.hasAttribute(attribute);
	}

	public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
		AttributeInstance instance = this.attributes.get(attribute);
		return instance != null ? instance.getModifier(id) != null : false;
	}

	public double getValue(Holder<Attribute> attribute) {
		AttributeInstance instance = this.attributes.get(attribute);
		return instance != null ? instance.getValue() : this.supplier.getValue(attribute);
	}

	public double getBaseValue(Holder<Attribute> attribute) {
		AttributeInstance instance = this.attributes.get(attribute);
		return instance != null ? instance.getBaseValue() : this.supplier.getBaseValue(attribute);
	}

	public void removeAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> modifiers) {
		modifiers.asMap().forEach((attribute, list) -> {
			AttributeInstance instance = this.attributes.get(attribute);
			if (instance != null) list.forEach(modifier -> instance.removeModifier(modifier.id()));
		});
	}
}
