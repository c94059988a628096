// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
	private final double defaultValue;

	// Nothing here shows an attribute's name: the description id is not kept.
	protected Attribute(String descriptionId, double defaultValue) {
		this.defaultValue = defaultValue;
	}

	public double getDefaultValue() {
		return this.defaultValue;
	}

	// Nothing here sends attributes to clients: the flag is not kept.
	public Attribute setSyncable(boolean syncable) {
		return this;
	}

	public double sanitizeValue(double value) {
		return value;
	}
}
