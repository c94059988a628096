// Stand-in for the game's class: only what this mod calls. It keeps each item's properties by name; nothing draws item models here.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
	private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

	public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
		PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
		return property;
	}

	/** Host hook: the names of the properties registered for the item, which its model's overrides select by. */
	public static Set<ResourceLocation> names(Item item) {
		return PROPERTIES.getOrDefault(item, Map.of()).keySet();
	}
}
