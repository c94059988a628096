/*
 * Adjusts the mod's creative tab as it is built. It moves the music disc ahead of the dwarf
 * villager spawn egg and the jeweler egg ahead of the guard egg, then appends every entry of the
 * gems tab supplied through setGemsFactory. The items seen during that copy, plus all pet rock
 * items, form the set isGem checks, so isGem reports nothing until the tab has been built.
 */
package net.mellanex.dwarfstyranny.init;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.mellanex.dwarfstyranny.mixin.CreativeTabContentsAccessor;
import net.mellanex.dwarfstyranny.petrock.PetRockRegistry;

@EventBusSubscriber(modid = "dwarfs_tyranny")
public final class CreativeSections {
	private static Supplier<CreativeModeTab> gemsFactory;
	private static final Set<Item> gemItems = new HashSet<>();

	private CreativeSections() {
	}

	/**
	 * Must be set before the tab is built; buildContents dereferences it without a null check.
	 */
	public static void setGemsFactory(Supplier<CreativeModeTab> factory) {
		gemsFactory = factory;
	}

	public static boolean isGem(ItemStack stack) {
		return gemItems.contains(stack.getItem());
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void buildContents(BuildCreativeModeTabContentsEvent event) {
		if (event.getTab() != DwarfsTyrannyModTabs.DWARFS_TYRANNY.get())
			return;

		ItemStack musicDisc = new ItemStack(DwarfsTyrannyModItems.HEART_OF_THE_STONE_MUSIC_DISC.get());
		// Removing before inserting moves the existing entry instead of listing it twice.
		event.remove(musicDisc, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		event.insertBefore(new ItemStack(DwarfsTyrannyModItems.DWARF_VILLAGER_SPAWN_EGG.get()), musicDisc, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		ItemStack jewelerEgg = new ItemStack(DwarfsTyrannyModItems.SKELETON_DWARF_JEWELER_SPAWN_EGG.get());
		event.remove(jewelerEgg, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		event.insertBefore(new ItemStack(DwarfsTyrannyModItems.SKELETON_DWARF_GUARD_SPAWN_EGG.get()), jewelerEgg, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);

		// Cleared so a rebuild starts from the gems tab's current contents.
		gemItems.clear();
		((CreativeTabContentsAccessor) gemsFactory.get()).dwarfsTyranny$contents().accept(event.getParameters(), (stack, visibility) -> {
			gemItems.add(stack.getItem());
			event.accept(stack, visibility);
		});
		gemItems.addAll(PetRockRegistry.allItems());
	}
}
