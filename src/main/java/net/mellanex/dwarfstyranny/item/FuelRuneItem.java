/*
 * Defines a damageable item with 300 durability that always renders with the enchantment glint.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class FuelRuneItem extends Item {
	public FuelRuneItem() {
		super(new Item.Properties().durability(300));
	}

	/**
	 * This override exists only on the client, and returning true draws the glint even without
	 * enchantments.
	 */
	@OnlyIn(Dist.CLIENT)
	@Override
	public boolean isFoil(ItemStack itemstack) {
		return true;
	}
}
