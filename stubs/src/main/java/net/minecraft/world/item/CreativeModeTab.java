// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final Component displayName;
	private final Supplier<ItemStack> iconGenerator;
	private final DisplayItemsGenerator displayItemsGenerator;
	private final List<ResourceLocation> tabsBefore;
	private final List<ResourceLocation> tabsAfter;
	private List<ItemStack> displayItems = new ArrayList<>();
	private List<ItemStack> searchTabDisplayItems = new ArrayList<>();

	private CreativeModeTab(Builder builder) {
		this.displayName = builder.displayName;
		this.iconGenerator = builder.iconGenerator;
		this.displayItemsGenerator = builder.displayItemsGenerator;
		this.tabsBefore = List.copyOf(builder.tabsBefore);
		this.tabsAfter = List.copyOf(builder.tabsAfter);
	}

	public static Builder builder() {
		return new Builder();
	}

	public Component getDisplayName() {
		return displayName;
	}

	/**
	 * The icon supplier runs on every call; the game caches the first stack it gives.
	 */
	public ItemStack getIconItem() {
		return iconGenerator.get();
	}

	public List<ResourceLocation> getTabsBefore() {
		return tabsBefore;
	}

	public List<ResourceLocation> getTabsAfter() {
		return tabsAfter;
	}

	/** Runs the tab's generator; the stacks land in the tab list, the search list or both, by visibility. */
	public void buildContents(ItemDisplayParameters parameters) {
		List<ItemStack> tab = new ArrayList<>();
		List<ItemStack> search = new ArrayList<>();
		// The game rejects stacks whose count is not 1 and duplicate entries in a tab; this
		// accepts both, and the lists keep duplicates.
		displayItemsGenerator.accept(parameters, (stack, visibility) -> {
			if (visibility != TabVisibility.SEARCH_TAB_ONLY) tab.add(stack);
			if (visibility != TabVisibility.PARENT_TAB_ONLY) search.add(stack);
		});
		this.displayItems = tab;
		this.searchTabDisplayItems = search;
	}

	// Stand-in hooks for the host: it runs the generator into BuildCreativeModeTabContentsEvent (an Output),
	// posts the event on the mod bus, then stores the event's entries here.
	public void generateContents(ItemDisplayParameters parameters, Output output) {
		displayItemsGenerator.accept(parameters, output);
	}

	public void setContents(List<ItemStack> parentEntries, List<ItemStack> searchEntries) {
		this.displayItems = List.copyOf(parentEntries);
		this.searchTabDisplayItems = List.copyOf(searchEntries);
	}

	public Collection<ItemStack> getDisplayItems() {
		return displayItems;
	}

	public Collection<ItemStack> getSearchTabDisplayItems() {
		return searchTabDisplayItems;
	}

	public boolean contains(ItemStack stack) {
		return searchTabDisplayItems.stream().anyMatch(other -> ItemStack.isSameItemSameComponents(other, stack));
	}

	public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {
	}

	@FunctionalInterface
	public interface DisplayItemsGenerator {
		void accept(ItemDisplayParameters parameters, Output output);
	}

	public interface Output {
		void accept(ItemStack stack, TabVisibility visibility);

		default void accept(ItemStack stack) {
			accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
		}

		default void accept(ItemLike item, TabVisibility visibility) {
			accept(new ItemStack(item), visibility);
		}

		default void accept(ItemLike item) {
			accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
		}

		default void acceptAll(Collection<ItemStack> stacks) {
			stacks.forEach(stack -> accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS));
		}
	}

	public enum TabVisibility {
		PARENT_AND_SEARCH_TABS,
		PARENT_TAB_ONLY,
		SEARCH_TAB_ONLY
	}

	public static class Builder {
		private Component displayName = Component.empty();
		private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
		private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
		};
		private final List<ResourceLocation> tabsBefore = new ArrayList<>();
		private final List<ResourceLocation> tabsAfter = new ArrayList<>();

		public Builder title(Component title) {
			this.displayName = title;
			return this;
		}

		public Builder icon(Supplier<ItemStack> icon) {
			this.iconGenerator = icon;
			return this;
		}

		public Builder displayItems(DisplayItemsGenerator generator) {
			this.displayItemsGenerator = generator;
			return this;
		}

		public Builder withTabsBefore(ResourceLocation... tabs) {
			tabsBefore.addAll(List.of(tabs));
			return this;
		}

		public Builder withTabsAfter(ResourceLocation... tabs) {
			tabsAfter.addAll(List.of(tabs));
			return this;
		}

		public CreativeModeTab build() {
			return new CreativeModeTab(this);
		}
	}
}
