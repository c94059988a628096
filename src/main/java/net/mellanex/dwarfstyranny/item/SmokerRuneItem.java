/*
 * An item with 300 points of durability that always shows the enchantment glint. The glint check
 * runs only on the client.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class SmokerRuneItem extends Item {
	public SmokerRuneItem() {
		super(new Item.Properties().durability(300));
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public boolean isFoil(ItemStack stack) {
		return true;
	}
}
