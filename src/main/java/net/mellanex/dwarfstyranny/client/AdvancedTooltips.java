/*
 * Adds extra grey tooltip lines to this mod's items, shown only while Shift is held; otherwise a
 * single dark-grey hold-Shift hint is added instead. The tooltip handler maps an item's registry
 * path to a line count and builds numbered translation keys from it. It passes them to append,
 * which translates them and hands them to appendComponents for the Shift check and styling.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class AdvancedTooltips {
    private AdvancedTooltips() {
    }

    public static void append(List<Component> tooltip, String... keys) {
        Component[] lines = new Component[keys.length];
        for (int i = 0; i < keys.length; i++) {
            lines[i] = Component.translatable(keys[i]);
        }
        appendComponents(tooltip, lines);
    }

    public static void appendComponents(List<Component> tooltip, Component... lines) {
        if (!Screen.hasShiftDown()) {
            var hint = Component.translatable("tooltip.dwarfs_tyranny.hold_shift").withStyle(ChatFormatting.DARK_GRAY);
            // Checked so that repeated calls into the same tooltip list add the hint once rather
            // than once per call.
            if (!tooltip.contains(hint)) {
                tooltip.add(hint);
            }
            return;
        }
        for (Component line : lines) {
            // Each line is copied before styling so the caller's component is not restyled.
            tooltip.add(line.copy().withStyle(ChatFormatting.GRAY));
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        var id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        if (!id.getNamespace().equals("dwarfs_tyranny")) {
            return;
        }
        // Paths not listed yield 0, and those items get no extra lines and no Shift hint.
        int lines = switch (id.getPath()) {
            case "air_extractor", "infusion_cauldron", "mythril_furnace", "mythril_block" -> 3;
            case "separator" -> 4;
            case "flamethrower" -> 5;
            case "fuel_rune", "blast_rune", "smoker_rune", "combat_rune", "mine_rune", "collect_rune" -> 1;
            case "propulser", "empty_tank", "colony_drum", "mythril_pipe", "magnetic_rail", "bridger", "forging_rune",
                    "sorting_rune", "magnetic_rune", "ancientchest", "deepbrew_bottle", "geode_sensor", "powerer" -> 2;
            default -> 0;
        };
        if (lines == 0) {
            return;
        }
        var keys = new String[lines];
        for (int i = 0; i < lines; i++) {
            // Keys are numbered from 1; for example separator, with 4 lines, yields
            // tooltip.dwarfs_tyranny.separator.1 through tooltip.dwarfs_tyranny.separator.4.
            keys[i] = "tooltip.dwarfs_tyranny." + id.getPath() + "." + (i + 1);
        }
        append(event.getToolTip(), keys);
    }
}
