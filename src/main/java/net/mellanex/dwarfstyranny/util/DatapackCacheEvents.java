/*
 * Hands the reload listeners of the mod's datapack-driven managers to the game whenever reload
 * listeners are gathered. Their cached data is therefore refreshed on every resource reload.
 */
package net.mellanex.dwarfstyranny.util;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;
import net.mellanex.dwarfstyranny.gemrequest.DwarfGemRequestSystem;
import net.mellanex.dwarfstyranny.quest.QuestManager;
import net.mellanex.dwarfstyranny.recipe.SeparatorBlacklist;
import net.mellanex.dwarfstyranny.shop.DwarfShopOfferManager;

@EventBusSubscriber(modid="dwarfs_tyranny")
public final class DatapackCacheEvents {
	private DatapackCacheEvents(){}
	/**
	 * Each listener comes from its manager's reloadListener method; for shop offers that is the
	 * resource cache, whose reload just empties it.
	 */
	@SubscribeEvent public static void onReloadListeners(AddReloadListenerEvent event){event.addListener(DeepbrewInfusionManager.reloadListener());event.addListener(SeparatorBlacklist.reloadListener());event.addListener(DwarfShopOfferManager.reloadListener());event.addListener(DwarfGemRequestSystem.reloadListener());event.addListener(QuestManager.reloadListener());}
}
