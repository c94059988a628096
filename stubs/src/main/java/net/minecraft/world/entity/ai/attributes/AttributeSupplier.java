// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
	private final Map<Holder<Attribute>, AttributeInstance> instances;

	AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) {
		this.instances = Map.copyOf(instances);
	}

	private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
		AttributeInstance instance = this.instances.get(attribute);
		if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
		return instance;
	}

	public double getValue(Holder<Attribute> attribute) {
		return this.getAttributeInstance(attribute).getValue();
	}

	public double getBaseValue(Holder<Attribute> attribute) {
		return this.getAttributeInstance(attribute).getBaseValue();
	}

	public AttributeInstance createInstance(Holder<Attribute> attribute) {
		AttributeInstance template = this.instances.get(attribute);
		if (template == null) return null;
		AttributeInstance instance = new AttributeInstance(attribute);
		instance.replaceFrom(template);
		return instance;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();

		private AttributeInstance create(Holder<Attribute> attribute) {
			AttributeInstance instance = new AttributeInstance(attribute);
			this.builder.put(attribute, instance);
			return instance;
		}

		public Builder add(Holder<Attribute> attribute) {
			this.create(attribute);
			return this;
		}

		public Builder add(Holder<Attribute> attribute, double value) {
			this.create(attribute).setBaseValue(value);
			return this;
		}

		/**
		 * Unlike the game, building does not freeze the template instances: the game throws if one
		 * is changed after build, but this stub lets it pass.
		 */
		public AttributeSupplier build() {
			return new AttributeSupplier(this.builder);
		}
	}
}
