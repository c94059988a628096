// Stand-in for the game's class: only what this mod calls. It keeps the item properties by item and name.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
	private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

	public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
		PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
		return property;
	}

	public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
		Map<ResourceLocation, ClampedItemPropertyFunction> properties = PROPERTIES.get(item);
		return properties == null ? null : properties.get(name);
	}
}
