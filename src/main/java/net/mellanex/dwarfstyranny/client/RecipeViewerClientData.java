/*
 * Client cache of the recipe-viewer data synced from the server. handleSync stores the payload and
 * logout discards it. Both, plus a recipe update, notify the single registered listener. The
 * getters return empty collections until a payload has arrived.
 */
package net.mellanex.dwarfstyranny.client;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.mellanex.dwarfstyranny.network.RecipeViewerPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class RecipeViewerClientData
{
	private static RecipeViewerPayload data;
	/**
	 * The no-op default lets the events fire before any viewer registers. setListener replaces
	 * rather than adds, so only one callback is held at a time.
	 */
	private static Runnable listener = () -> {};

	private RecipeViewerClientData() {}

	public static List<ResourceLocation> deepbrewIngredients()
	{
		return data == null ? List.of() : data.deepbrewIngredients();
	}

	public static Set<ResourceLocation> separatorBlacklist()
	{
		// Builds a new immutable copy on every call.
		return data == null ? Set.of() : Set.copyOf(data.separatorBlacklist());
	}

	public static boolean isReady()
	{
		return data != null;
	}

	public static void setListener(Runnable callback)
	{
		listener = callback;
	}

	public static void handleSync(RecipeViewerPayload payload)
	{
		data = payload;
		listener.run();
	}

	@SubscribeEvent
	public static void recipesUpdated(RecipesUpdatedEvent event)
	{
		listener.run();
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event)
	{
		data = null;
		listener.run();
	}
}
