/*
 * Item with 300 durability that always shows the enchantment glint; the glint override exists only
 * on the client.
 */
package net.mellanex.dwarfstyranny.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class MagneticRuneItem extends Item {
    public MagneticRuneItem() { super(new Properties().durability(300)); }

    @Override
    @OnlyIn(Dist.CLIENT)
    public boolean isFoil(ItemStack stack) { return true; }
}
