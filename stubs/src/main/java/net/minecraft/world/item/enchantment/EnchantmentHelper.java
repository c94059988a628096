// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
	public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
		return stack.getEnchantments().getLevel(enchantment);
	}

	/** Whether any enchantment on the stack has the given effect. */
	public static boolean has(ItemStack stack, DataComponentType<?> effect) {
		for (Holder<Enchantment> enchantment : stack.getEnchantments().keySet())
			if (enchantment.value().effects().has(effect)) return true;
		return false;
	}
}
