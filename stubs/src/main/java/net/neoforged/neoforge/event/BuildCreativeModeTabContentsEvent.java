// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted per creative tab when its contents are built. The host first lets the tab's own
 * generator fill this event (it is an Output), then posts it and reads the entries back.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
	private final CreativeModeTab tab;
	private final ResourceKey<CreativeModeTab> tabKey;
	private final CreativeModeTab.ItemDisplayParameters parameters;
	private final List<Entry> entries = new ArrayList<>();

	public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters) {
		this.tab = tab;
		this.tabKey = tabKey;
		this.parameters = parameters;
	}

	public CreativeModeTab getTab() {
		return tab;
	}

	public ResourceKey<CreativeModeTab> getTabKey() {
		return tabKey;
	}

	public CreativeModeTab.ItemDisplayParameters getParameters() {
		return parameters;
	}

	@Override
	public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(stack);
		if (index >= 0)
			entries.set(index, new Entry(stack, visibility));
		else
			entries.add(new Entry(stack, visibility));
	}

	public void insertAfter(ItemStack existingEntry, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(existingEntry);
		insert(index < 0 ? entries.size() : index + 1, newEntry, visibility);
	}

	public void insertBefore(ItemStack existingEntry, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(existingEntry);
		insert(index < 0 ? entries.size() : index, newEntry, visibility);
	}

	// Takes the entry out of the tabs the visibility names; it stays in the other one.
	public void remove(ItemStack existingEntry, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(existingEntry);
		if (index < 0)
			return;
		Entry entry = entries.get(index);
		boolean parent = entry.inParent() && visibility == CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY;
		boolean search = entry.inSearch() && visibility == CreativeModeTab.TabVisibility.PARENT_TAB_ONLY;
		if (parent)
			entries.set(index, new Entry(entry.stack(), CreativeModeTab.TabVisibility.PARENT_TAB_ONLY));
		else if (search)
			entries.set(index, new Entry(entry.stack(), CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY));
		else
			entries.remove(index);
	}

	public List<ItemStack> getParentEntries() {
		return entries.stream().filter(Entry::inParent).map(Entry::stack).toList();
	}

	public List<ItemStack> getSearchEntries() {
		return entries.stream().filter(Entry::inSearch).map(Entry::stack).toList();
	}

	private void insert(int index, ItemStack stack, CreativeModeTab.TabVisibility visibility) {
		int existing = indexOf(stack);
		if (existing >= 0) {
			entries.remove(existing);
			if (existing < index)
				index--;
		}
		entries.add(index, new Entry(stack, visibility));
	}

	private int indexOf(ItemStack stack) {
		for (int i = 0; i < entries.size(); i++)
			if (ItemStack.isSameItemSameComponents(entries.get(i).stack(), stack))
				return i;
		return -1;
	}

	private record Entry(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
		boolean inParent() {
			return visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY;
		}

		boolean inSearch() {
			return visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY;
		}
	}
}
