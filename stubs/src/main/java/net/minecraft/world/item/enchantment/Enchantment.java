// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.enchantment;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A data-driven enchantment: which items take it, up to which level, what it excludes and its effects. */
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet, DataComponentMap effects) {
	public int getMaxLevel() {
		return definition.maxLevel();
	}

	public boolean isSupportedItem(ItemStack stack) {
		return stack.is(definition.supportedItems());
	}

	public boolean isPrimaryItem(ItemStack stack) {
		return isSupportedItem(stack) && definition.primaryItems().map(stack::is).orElse(true);
	}

	public boolean canEnchant(ItemStack stack) {
		return stack.getItem().supportsEnchantment(stack, Holder.direct(this));
	}

	public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
		return !first.equals(second) && !first.value().exclusiveSet.contains(second) && !second.value().exclusiveSet.contains(first);
	}

	public record EnchantmentDefinition(HolderSet<net.minecraft.world.item.Item> supportedItems, Optional<HolderSet<net.minecraft.world.item.Item>> primaryItems, int weight, int maxLevel) {
	}
}
