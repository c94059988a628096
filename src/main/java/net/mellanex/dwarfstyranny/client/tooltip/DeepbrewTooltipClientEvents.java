package net.mellanex.dwarfstyranny.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.item.DeepbrewBottleItem;

/**
 * Registers an item decoration that draws the brewed ingredient as a small badge over deepbrew
 * bottles.
 */
@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class DeepbrewTooltipClientEvents {
    /**
     * One decorator instance is kept and handed to the registration event.
     */
    private static final IItemDecorator INGREDIENT_DECORATOR = DeepbrewTooltipClientEvents::renderIngredientBadge;

    private DeepbrewTooltipClientEvents() {
    }

    @SubscribeEvent
    public static void registerItemDecorations(RegisterItemDecorationsEvent event) {
        event.register(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get(), INGREDIENT_DECORATOR);
    }

    /**
     * Draws the stored ingredient as a small icon over the bottle.
     */
    private static boolean renderIngredientBadge(GuiGraphics graphics, Font font, ItemStack deepbrewStack, int x, int y) {
        ResourceLocation ingredientId = DeepbrewBottleItem.getIngredient(deepbrewStack);
        // Guard against unknown IDs: the item registry returns its default entry for them.
        if (ingredientId == null || !BuiltInRegistries.ITEM.containsKey(ingredientId)) {
            return false;
        }

        ItemStack ingredientStack = new ItemStack(BuiltInRegistries.ITEM.get(ingredientId));
        // A registered item can still give an empty stack, for example air, so there is nothing to
        // draw.
        if (ingredientStack.isEmpty()) {
            return false;
        }

        graphics.pose().pushPose();
        // Scaled down and offset toward the lower right of the slot, drawn above the bottle.
        graphics.pose().translate(x + 6f, y + 6f, 20f);
        // At 0.5625 a 16-pixel icon becomes 9 pixels. With the 6-pixel offset it covers pixels 6
        // to 15 of the slot. Z 20 lifts it above the bottle's own icon.
        graphics.pose().scale(0.5625f, 0.5625f, 1f);
        graphics.renderItem(ingredientStack, 0, 0);
        graphics.pose().popPose();
        return true;
    }
}
