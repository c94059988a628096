/*
 * Base class for single-stack gas weapons whose stack holds a loaded gas tank, read and written
 * through Flamethrower.loadedTank and setLoadedTank. Right-clicking the weapon in an inventory
 * swaps or removes that tank. The tank's fuel drives the tooltip line and the item bar, and
 * subclasses add their own firing on top.
 */
package net.mellanex.dwarfstyranny.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.mellanex.dwarfstyranny.client.AdvancedTooltips;
import net.mellanex.dwarfstyranny.gas.Flamethrower;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

public abstract class GasWeaponItem extends Item {
    protected GasWeaponItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack weapon, ItemStack carried, Slot slot, ClickAction action, Player player, SlotAccess cursor) {
        // Only right-clicks on a single weapon, in a slot the player may change, are handled;
        // returning false lets vanilla slot handling run unchanged.
        if (action != ClickAction.SECONDARY || weapon.getCount() != 1 || !slot.allowModification(player)) return false;
        ItemStack previous = Flamethrower.loadedTank(weapon);
        if (carried.isEmpty()) {
            // With an empty cursor the tank moves onto the cursor; nothing changes if no tank is
            // loaded or the cursor refuses it.
            if (previous.isEmpty() || !cursor.set(previous)) return false;
            Flamethrower.setLoadedTank(weapon, ItemStack.EMPTY);
        } else if (carried.is(DwarfsTyrannyModItems.GAS_TANK.get()) && carried.getCount() == 1 && Flamethrower.remainingFuel(carried) > 0) {
            // A single tank with fuel is copied before the cursor is overwritten with the old
            // tank, which may be empty, so the loaded stack does not depend on the carried one.
            ItemStack incoming = carried.copy();
            if (!cursor.set(previous)) return false;
            Flamethrower.setLoadedTank(weapon, incoming);
        } else return false;
        slot.setChanged();
        player.playSound(SoundEvents.ARMOR_EQUIP_IRON.value(), 0.6f, 1.2f);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ItemStack tank = Flamethrower.loadedTank(stack);
        if (tank.isEmpty()) tooltip.add(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.no_tank").withStyle(ChatFormatting.GRAY));
        else tooltip.add(Component.translatable("tooltip.dwarfs_tyranny.flamethrower.fuel", Flamethrower.remainingFuel(tank), 300).withStyle(ChatFormatting.LIGHT_PURPLE));
        AdvancedTooltips.append(tooltip, "tooltip.dwarfs_tyranny.gas_weapon.tank");
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return !Flamethrower.loadedTank(stack).isEmpty(); }

    @Override
    public int getBarWidth(ItemStack stack) { return Math.round(13.0f * Flamethrower.displayedFuel(stack)); }

    @Override
    public int getBarColor(ItemStack stack) { return 0xC480FF; }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The same item staying in the same slot does not replay the equip animation, so a change
        // to the tank or fuel while the weapon is held does not make it bob.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }
}
