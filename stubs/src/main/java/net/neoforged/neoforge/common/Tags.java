// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

// The common (c:) tags; their contents come from data/c/tags/ on the classpath.
public final class Tags {
	public static final class Blocks {
		public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
	}

	public static final class Items {
		public static final TagKey<Item> STONES = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "stones"));
	}
}
