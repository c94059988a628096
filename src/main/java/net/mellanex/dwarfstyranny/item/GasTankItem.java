/*
 * Makes a fuel tank whose 300 durability is its fuel capacity, showing the fuel level on the
 * durability bar and in the tooltip. The level is read through Flamethrower helpers.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;
import net.mellanex.dwarfstyranny.gas.Flamethrower;

public class GasTankItem extends Item {
    public GasTankItem() {
		super(new Properties().durability(300));
	}

    /**
     * All three enchanting routes return false, so the tank cannot be enchanted by table, by item
     * or by book.
     */
    @Override public boolean isEnchantable(ItemStack stack) {
		return false;
	}

    @Override public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
		return false;
	}

    @Override public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
		return false;
	}

    /**
     * The bar is shown at every fuel level, full included.
     */
    @Override public boolean isBarVisible(ItemStack stack) {
		return true;
	}

    /**
     * Scales the 13-pixel bar by the fuel fraction; for example, 0.5 gives round(6.5) = 7.
     */
    @Override public int getBarWidth(ItemStack stack) {
		return Math.round(13 * Flamethrower.fuelFraction(stack));
	}

    @Override public int getBarColor(ItemStack stack) {
		return 0xC480FF;
	}

    /**
     * Shows remaining fuel against max damage as the capacity, then adds the extra lines through
     * AdvancedTooltips.
     */
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.fuel",
				Flamethrower.remainingFuel(stack), stack.getMaxDamage()).withStyle(ChatFormatting.LIGHT_PURPLE));
		AdvancedTooltips.append(tooltip, "tooltip.dwarfs_tyranny.gas_tank.1",
				"tooltip.dwarfs_tyranny.gas_tank.2");
	}
}
