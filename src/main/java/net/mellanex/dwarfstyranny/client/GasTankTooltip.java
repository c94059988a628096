/*
 * Removes the line with the "item.durability" translation key from the client tooltip of the gas
 * tank item, leaving every other line and every other item's tooltip unchanged.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class GasTankTooltip {
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (event.getItemStack().is(DwarfsTyrannyModItems.GAS_TANK.get()))
            event.getToolTip().removeIf(line -> line.getContents() instanceof TranslatableContents text && text.getKey().equals("item.durability"));
    }
}
