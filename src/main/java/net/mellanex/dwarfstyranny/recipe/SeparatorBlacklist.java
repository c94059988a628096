/*
 * Holds the set of item IDs read from one JSON data resource and answers whether a stack's item is
 * in that set. Loading goes through a ResourceDataCache built on loadItems. The same cache is
 * returned as the reload listener, and reads pass it a resource manager. A missing file, a wrong
 * shape or a read error each produce an empty set, so nothing is blocked in those cases.
 */
package net.mellanex.dwarfstyranny.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.util.ResourceDataCache;

import org.slf4j.Logger;

public final class SeparatorBlacklist {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation FILE = ResourceLocation.parse("dwarfs_tyranny:separator/blacklist.json");
    private static final ResourceDataCache<Set<ResourceLocation>> ITEMS =
            new ResourceDataCache<>(SeparatorBlacklist::loadItems);

    public static ResourceManagerReloadListener reloadListener() {
        return ITEMS;
    }

    private SeparatorBlacklist() {
    }

    /**
     * Returns false on a level without a server and for an empty stack. Otherwise it looks up the
     * stack item's registry ID in the cached set.
     */
    public static boolean isBlacklisted(Level level, ItemStack stack) {
        if (level.getServer() == null || stack.isEmpty()) {
            return false;
        }
        return ITEMS.get(level.getServer().getResourceManager())
                .contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    private static Set<ResourceLocation> loadItems(ResourceManager manager) {
        Optional<Resource> resource = manager.getResource(FILE);
        if (resource.isEmpty()) {
            return Set.of();
        }
        try (Reader reader = resource.get().openAsReader()) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // The file must be an object with an "items" array, for example {"items":
            // ["minecraft:stone"]}. Any other top-level shape rejects the whole file.
            if (!parsed.isJsonObject()
                    || !parsed.getAsJsonObject().has("items")
                    || !parsed.getAsJsonObject().get("items").isJsonArray()) {
                LOGGER.warn("Separator blacklist {} must contain an items array", FILE);
                return Set.of();
            }
            Set<ResourceLocation> items = new HashSet<>();
            // Each bad entry, whether a non-string or an unparsable ID, is logged and skipped on
            // its own while the rest still load. IDs are not checked against the item registry, so
            // an ID with no item is kept and matches nothing.
            for (JsonElement entry : parsed.getAsJsonObject().getAsJsonArray("items")) {
                if (entry.isJsonPrimitive() && entry.getAsJsonPrimitive().isString()) {
                    ResourceLocation blockedId = ResourceLocation.tryParse(entry.getAsString());
                    if (blockedId == null) {
                        LOGGER.warn("Invalid item ID in Separator blacklist {}: {}", FILE, entry);
                    } else {
                        items.add(blockedId);
                    }
                } else {
                    LOGGER.warn("Invalid item ID in Separator blacklist {}: {}", FILE, entry);
                }
            }
            // Returns an immutable copy, so callers of getItems cannot change the cached set.
            return Set.copyOf(items);
        } catch (Exception exception) {
            LOGGER.error("Unable to load Separator blacklist {}", FILE, exception);
            return Set.of();
        }
    }

    public static Set<ResourceLocation> getItems(ResourceManager manager) {
        return ITEMS.get(manager);
    }
}
