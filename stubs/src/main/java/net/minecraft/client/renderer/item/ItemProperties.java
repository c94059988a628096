// Stand-in for the game's class: only what this mod calls. Nothing draws item models here, so no property is kept to be read.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
	public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
		return property;
	}
}
