/*
 * Loads dwarf shop offer pools from datapack JSON files under shop_offers, grouping them by the
 * seller entity type each file names. Each seller shows up to four of its offers per in-game day.
 * Pools are built lazily through a resource cache that a reload clears, so the first lookup after
 * a reload reads the files again. The daily pick shuffles copies of the pool with a seed made from
 * the seller's UUID and the day number, so one seller shows the same offers all day.
 */
package net.mellanex.dwarfstyranny.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.util.ResourceDataCache;

import org.slf4j.Logger;

public final class DwarfShopOfferManager {
	private static final Logger LOGGER=LogUtils.getLogger();
	private static final String DIRECTORY="shop_offers";
	private static final ResourceDataCache<Map<ResourceLocation,List<ShopOffer>>>OFFERS=new ResourceDataCache<>(DwarfShopOfferManager::loadOffers);
	public static ResourceManagerReloadListener reloadListener(){return OFFERS;}
	/**
	 * Files are read in sorted id order so that, when several files name the same seller, the pool
	 * order and therefore the seeded shuffle come out the same each load. Each pool and the map
	 * are then made unmodifiable.
	 */
	private static Map<ResourceLocation,List<ShopOffer>>loadOffers(ResourceManager manager){var pools=new HashMap<ResourceLocation,List<ShopOffer>>();manager.listResources(DIRECTORY,id->id.getPath().endsWith(".json")).entrySet().stream().sorted(Comparator.comparing(entry->entry.getKey().toString())).forEach(entry->loadResource(entry.getKey(),entry.getValue(),pools));pools.replaceAll((seller,offers)->List.copyOf(offers));return Map.copyOf(pools);}

	/**
	 * price is a reputation cost level, kept within 1..5 by loadOffer.
	 */
	public record ShopOffer(ItemStack stack,int price){}

	private DwarfShopOfferManager(){}
	/**
	 * The day is dayTime divided by 24000. XOR of both UUID halves with the day times an odd
	 * constant gives each seller a different seed per day; on day 0 the seed is just the UUID
	 * bits.
	 */
	public static List<ShopOffer>getDailyOffers(ServerLevel level,Entity seller){ResourceLocation sellerId=BuiltInRegistries.ENTITY_TYPE.getKey(seller.getType());long day=level.getDayTime()/24000L;long seed=seller.getUUID().getMostSignificantBits()^seller.getUUID().getLeastSignificantBits()^(day*0x9E3779B97F4A7C15L);return selectOffers(level.getServer().getResourceManager(),sellerId,seed);}
	/**
	 * Stacks are copied before shuffling so buyers never alter the cached offers. A seller with no
	 * pool gets an empty list, and a pool smaller than four is returned whole in shuffled order.
	 */
	private static List<ShopOffer>selectOffers(ResourceManager manager,ResourceLocation sellerId,long seed){List<ShopOffer>pool=new ArrayList<>();for(ShopOffer offer:OFFERS.get(manager).getOrDefault(sellerId,List.of()))pool.add(new ShopOffer(offer.stack().copy(),offer.price()));Collections.shuffle(pool,new Random(seed));int offerCount=Math.min(4,pool.size());return new ArrayList<>(pool.subList(0,offerCount));}
	/**
	 * A file that is not an object, has no parseable seller or has no offers array is skipped
	 * without a log. Read and parse errors are logged and drop that file. A seller's pool exists
	 * once any file names it with an offers array, even if every offer in it is rejected.
	 */
	private static void loadResource(ResourceLocation resourceId,Resource resource,Map<ResourceLocation,List<ShopOffer>>pools){try(Reader reader=resource.openAsReader()){var parsed=JsonParser.parseReader(reader);if(!parsed.isJsonObject())return;var root=parsed.getAsJsonObject();ResourceLocation configuredSeller=readId(root,"seller");if(configuredSeller==null)return;var offersElement=root.get("offers");if(offersElement==null||!offersElement.isJsonArray())return;List<ShopOffer>pool=pools.computeIfAbsent(configuredSeller,key->new ArrayList<>());JsonArray offers=offersElement.getAsJsonArray();for(JsonElement offerElement:offers)loadOffer(resourceId,offerElement,pool);}catch(Exception exception){LOGGER.error("Unable to load dwarf shop offers from {}",resourceId,exception);}}
	/**
	 * Each bad offer is rejected on its own. An unknown item or a price below 1 is warned about,
	 * and a missing or non-numeric price throws and is logged. Price is capped at 5, and count is
	 * clamped to 1..max stack size, so 100 of an item that stacks to 64 becomes 64.
	 */
	private static void loadOffer(ResourceLocation resourceId,JsonElement offerElement,List<ShopOffer>pool){if(!offerElement.isJsonObject())return;try{var offerObject=offerElement.getAsJsonObject();ResourceLocation itemId=readId(offerObject,"item");if(itemId==null||!BuiltInRegistries.ITEM.containsKey(itemId)){LOGGER.warn("Unknown item in dwarf shop file {}: {}",resourceId,itemId);return;}int priceLevel=offerObject.get("price").getAsInt();if(priceLevel<1){LOGGER.warn("Invalid reputation price level in dwarf shop file {}: {}",resourceId,priceLevel);return;}priceLevel=Math.min(priceLevel,5);int count=offerObject.has("count")?offerObject.get("count").getAsInt():1;Item item=BuiltInRegistries.ITEM.get(itemId);ItemStack stack=new ItemStack(item);stack.setCount(Mth.clamp(count,1,stack.getMaxStackSize()));pool.add(new ShopOffer(stack,priceLevel));}catch(Exception exception){LOGGER.error("Invalid offer in dwarf shop file {}",resourceId,exception);}}
	/**
	 * Gives null when the member is absent, not a primitive, or not a valid resource location.
	 */
	private static ResourceLocation readId(JsonObject object,String member){return object.has(member)&&object.get(member).isJsonPrimitive()?ResourceLocation.tryParse(object.get(member).getAsString()):null;}
}
