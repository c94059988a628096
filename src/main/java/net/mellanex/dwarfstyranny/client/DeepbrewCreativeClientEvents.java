/*
 * Fills the mod's creative tab with one deepbrew bottle for each ingredient the server sends. The
 * sync handler stores the ingredient list and rebuilds the creative tabs from the connection's
 * registries, and that rebuild fires the build event handled here. Logging out empties the list,
 * so the next server starts with none. The build handler runs at lowest priority, removes the
 * plain bottle from the tab and from search, and then adds the variants.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.item.DeepbrewBottleItem;
import net.mellanex.dwarfstyranny.network.DeepbrewCreativePayload;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class DeepbrewCreativeClientEvents {
	private static final ResourceLocation TAB = ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "dwarfs_tyranny");
	/**
	 * Ingredient item ids from the last server sync; the list is empty before any sync and after
	 * logout, and then the tab gets no bottles.
	 */
	private static List<ResourceLocation> ingredients = List.of();

	private DeepbrewCreativeClientEvents() {
	}

	public static void handleSync(DeepbrewCreativePayload payload, IPayloadContext context) {
		ingredients = payload.ingredients();
		var connection = Minecraft.getInstance().getConnection();
		if (connection != null) {
			// Rebuilding the tabs fires the build event again, so buildContents adds bottles for
			// the new list; if there is no connection yet, nothing is rebuilt.
			CreativeModeTabs.tryRebuildTabContents(connection.enabledFeatures(), false,
					HolderLookup.Provider.create(connection.registryAccess().registries().map(entry -> entry.value().asLookup())));
		}
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void buildContents(BuildCreativeModeTabContentsEvent event) {
		// Only the mod's own tab is changed.
		if (!event.getTabKey().location().equals(TAB)) {
			return;
		}
		event.remove(new ItemStack(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		for (ResourceLocation ingredient : ingredients) {
			// Ids that this client does not know, or that resolve to air, are skipped, so no
			// bottle is made for a missing item.
			if (!BuiltInRegistries.ITEM.containsKey(ingredient) || BuiltInRegistries.ITEM.get(ingredient) == Items.AIR) {
				continue;
			}
			ItemStack bottle = new ItemStack(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get());
			// The ingredient id is stored on each new stack, one stack per listed ingredient.
			DeepbrewBottleItem.setIngredient(bottle, ingredient);
			event.accept(bottle);
		}
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Clearing the list on logout keeps one server's ingredients from showing in the tab on
		// the next server.
		ingredients = List.of();
	}
}
