// Stand-in for the game's enum: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
	MAINHAND("mainhand", EquipmentSlot.MAINHAND),
	OFFHAND("offhand", EquipmentSlot.OFFHAND),
	FEET("feet", EquipmentSlot.FEET),
	LEGS("legs", EquipmentSlot.LEGS),
	CHEST("chest", EquipmentSlot.CHEST),
	HEAD("head", EquipmentSlot.HEAD),
	BODY("body", EquipmentSlot.BODY);

	private final String key;
	private final EquipmentSlot slot;

	EquipmentSlotGroup(String key, EquipmentSlot slot) {
		this.key = key;
		this.slot = slot;
	}

	/**
	 * Each group here covers one slot; the game also has ANY, HAND and ARMOR groups that span
	 * several.
	 */
	public boolean test(EquipmentSlot slot) {
		return slot == this.slot;
	}

	public String getSerializedName() {
		return this.key;
	}

	public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
		return switch (slot) {
			case MAINHAND -> MAINHAND;
			case OFFHAND -> OFFHAND;
			case FEET -> FEET;
			case LEGS -> LEGS;
			case CHEST -> CHEST;
			case HEAD -> HEAD;
			case BODY -> BODY;
		};
	}
}
