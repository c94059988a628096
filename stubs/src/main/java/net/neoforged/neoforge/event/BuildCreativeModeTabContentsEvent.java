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
 * The mod puts every entry in both the tab and the search tab, so one list serves both.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
	private final CreativeModeTab tab;
	private final ResourceKey<CreativeModeTab> tabKey;
	private final CreativeModeTab.ItemDisplayParameters parameters;
	private final List<ItemStack> entries = new ArrayList<>();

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
			entries.set(index, stack);
		else
			entries.add(stack);
	}

	public void insertAfter(ItemStack existingEntry, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(existingEntry);
		insert(index < 0 ? entries.size() : index + 1, newEntry);
	}

	public void insertBefore(ItemStack existingEntry, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(existingEntry);
		insert(index < 0 ? entries.size() : index, newEntry);
	}

	public void remove(ItemStack existingEntry, CreativeModeTab.TabVisibility visibility) {
		int index = indexOf(existingEntry);
		if (index >= 0)
			entries.remove(index);
	}

	public List<ItemStack> getEntries() {
		return entries;
	}

	private void insert(int index, ItemStack stack) {
		int existing = indexOf(stack);
		if (existing >= 0) {
			entries.remove(existing);
			if (existing < index)
				index--;
		}
		entries.add(index, stack);
	}

	private int indexOf(ItemStack stack) {
		for (int i = 0; i < entries.size(); i++)
			if (ItemStack.isSameItemSameComponents(entries.get(i), stack))
				return i;
		return -1;
	}
}
