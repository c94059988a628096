// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

// Posted when an item stack's attribute modifiers are read; the host uses build() afterwards.
public class ItemAttributeModifierEvent extends Event {
	private final ItemStack stack;
	private final ItemAttributeModifiers defaultModifiers;
	private final List<ItemAttributeModifiers.Entry> entries;

	public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaultModifiers) {
		this.stack = stack;
		this.defaultModifiers = defaultModifiers;
		this.entries = new ArrayList<>(defaultModifiers.modifiers());
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public void replaceModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
		entries.removeIf(entry -> entry.attribute().equals(attribute) && entry.modifier().id().equals(modifier.id()));
		entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
	}

	public ItemAttributeModifiers build() {
		return new ItemAttributeModifiers(List.copyOf(entries), defaultModifiers.showInTooltip());
	}
}
