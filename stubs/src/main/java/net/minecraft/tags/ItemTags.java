// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
	public static final TagKey<Item> PICKAXES = bind("pickaxes");

	private ItemTags() {
	}

	private static TagKey<Item> bind(String name) {
		return create(ResourceLocation.withDefaultNamespace(name));
	}

	public static TagKey<Item> create(ResourceLocation name) {
		return TagKey.create(Registries.ITEM, name);
	}
}
