/*
 * Checks the gems and deepbrew creative tabs once a fresh test world is joined. It reads each
 * tab's translated title, then the order and content of the items it lists. The items helper
 * reduces a tab's display stacks to their items.
 */
package net.mellanex.dwarfstyranny.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CreativeTabsTest {
	/**
	 * Keeps the tab's display order but drops counts and components, so the lists compare by item
	 * alone.
	 */
	private static List<Item> items(CreativeModeTab tab) {
		return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
	}

	@Test
	void theGemsAndDeepbrewTabsBuiltOnJoiningListTheirItemsUnderTheirTitles() {
		TestHost.fresh(94);
		CreativeModeTab gems = DwarfsTyrannyModTabs.DWARFS_TYRANNY_GEMS.get();
		CreativeModeTab deepbrew = DwarfsTyrannyModTabs.DWARFS_TYRANNY_DEEPBREW.get();
		assertEquals("Dwarf's Tyranny: Gems", gems.getDisplayName().getString());
		assertEquals("Dwarf's Tyranny: Deepbrew", deepbrew.getDisplayName().getString());
		// Ore and geode first, then every gem the gem requests draw from, then the storage blocks.
		List<Item> listed = items(gems);
		assertEquals(List.of(DwarfsTyrannyModBlocks.GEODE_ORE.get().asItem(), DwarfsTyrannyModBlocks.GEODE.get().asItem()), listed.subList(0, 2));
		TagKey<Item> tagged = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "gems"));
		// Every entry of the item tag dwarfs_tyranny:gems must appear somewhere in the gems tab,
		// and a failure is labelled with that entry's registered name. orElseThrow fails the test
		// outright if the tag is absent from the registry.
		BuiltInRegistries.ITEM.getTag(tagged).orElseThrow().forEach(gem -> assertTrue(listed.contains(gem.value()), gem.getRegisteredName()));
		assertEquals(DwarfsTyrannyModBlocks.TEMINITE_BLOCK.get().asItem(), listed.getLast());
		assertEquals(List.of(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get()), items(deepbrew));
	}
}
