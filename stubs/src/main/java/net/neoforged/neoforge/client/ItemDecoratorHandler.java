// Stand-in for NeoForge's class: the registered item decorators, run when an item's decorations are drawn.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemDecoratorHandler {
	private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

	private ItemDecoratorHandler() {
	}

	public static void register(Item item, IItemDecorator decorator) {
		DECORATORS.computeIfAbsent(item, key -> new ArrayList<>()).add(decorator);
	}

	/** Host hook: the items that have decorators, to list them. */
	public static java.util.Set<Item> registered() {
		return DECORATORS.keySet();
	}

	public static void render(GuiGraphics graphics, Font font, ItemStack stack, int xOffset, int yOffset) {
		for (IItemDecorator decorator : DECORATORS.getOrDefault(stack.getItem(), List.of())) {
			graphics.pose().pushPose();
			decorator.render(graphics, font, stack, xOffset, yOffset);
			graphics.pose().popPose();
		}
	}
}
