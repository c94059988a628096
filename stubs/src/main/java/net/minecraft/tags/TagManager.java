// Stand-in for the game's class: only what the host needs, with plain behaviour.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import org.slf4j.Logger;

/**
 * Loads data/<ns>/tags/<registry>/<path>.json for each given registry and binds the contents to
 * the registry's holders, so holder.is(tag), state.is(tag) and stack.is(tag) answer from data.
 * Entries: "id", "#tag", or {"id": ..., "required": false}; "replace": true drops lower packs' entries.
 * Must run before the listeners that read tags.
 */
public class TagManager implements ResourceManagerReloadListener {
	private static final Logger LOGGER = LogUtils.getLogger();

	private final List<? extends Registry<?>> registries;

	public TagManager(List<? extends Registry<?>> registries) {
		this.registries = registries;
	}

	/** The folder under tags/ for a registry: its path for minecraft registries, namespace/path otherwise. */
	public static String getTagDir(ResourceKey<? extends Registry<?>> registry) {
		ResourceLocation id = registry.location();
		return "tags/" + (id.getNamespace().equals("minecraft") ? id.getPath() : id.getNamespace() + "/" + id.getPath());
	}

	@Override
	public void onResourceManagerReload(ResourceManager manager) {
		for (Registry<?> registry : registries) load(manager, registry);
	}

	private static <T> void load(ResourceManager manager, Registry<T> registry) {
		String dir = getTagDir(registry.key());
		Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
		for (Map.Entry<ResourceLocation, List<Resource>> entry : manager.listResourceStacks(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
			String path = entry.getKey().getPath();
			ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring(dir.length() + 1, path.length() - ".json".length()));
			List<String> values = new ArrayList<>();
			for (Resource resource : entry.getValue()) {
				// A file that fails partway keeps the entries read before the error, and a clear
				// from its replace stays; the game parses the whole file first and takes nothing
				// from a bad one.
				try (Reader reader = resource.openAsReader()) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
					for (JsonElement element : json.getAsJsonArray("values")) {
						if (element.isJsonObject()) {
							JsonObject object = element.getAsJsonObject();
							boolean required = !object.has("required") || object.get("required").getAsBoolean();
							values.add((required ? "" : "?") + object.get("id").getAsString());
						} else {
							values.add(element.getAsString());
						}
					}
				} catch (Exception e) {
					LOGGER.error("Couldn't read tag {} from {}", tagId, resource.sourcePackId(), e);
				}
			}
			raw.put(tagId, values);
		}
		Map<ResourceLocation, Set<Holder<T>>> resolved = new HashMap<>();
		for (ResourceLocation tagId : raw.keySet()) resolve(registry, raw, tagId, resolved, new LinkedHashSet<>());
		Map<TagKey<T>, List<Holder<T>>> contents = new LinkedHashMap<>();
		resolved.forEach((id, holders) -> contents.put(TagKey.create(registry.key(), id), List.copyOf(holders)));
		((MappedRegistry<T>) registry).bindTags(contents);
		LOGGER.debug("Loaded {} tags for {}", contents.size(), registry.key().location());
	}

	private static <T> Set<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<String>> raw, ResourceLocation tagId,
			Map<ResourceLocation, Set<Holder<T>>> resolved, Set<ResourceLocation> visiting) {
		Set<Holder<T>> done = resolved.get(tagId);
		if (done != null) return done;
		Set<Holder<T>> members = new LinkedHashSet<>();
		if (!visiting.add(tagId)) {
			LOGGER.error("Tag {} in {} includes itself", tagId, registry.key().location());
			return members;
		}
		for (String value : raw.getOrDefault(tagId, List.of())) {
			boolean optional = value.startsWith("?");
			String entry = optional ? value.substring(1) : value;
			// A missing required element or tag only logs a warning, and the tag loads without it;
			// the game refuses to load the whole tag.
			if (entry.startsWith("#")) {
				ResourceLocation nested = ResourceLocation.parse(entry.substring(1));
				if (raw.containsKey(nested)) members.addAll(resolve(registry, raw, nested, resolved, visiting));
				else if (!optional) LOGGER.warn("Tag {} in {} names missing tag {}", tagId, registry.key().location(), nested);
			} else {
				ResourceLocation id = ResourceLocation.parse(entry);
				var holder = registry.getHolder(id);
				if (holder.isPresent()) members.add(holder.get());
				else if (!optional) LOGGER.warn("Tag {} in {} names missing element {}", tagId, registry.key().location(), id);
			}
		}
		visiting.remove(tagId);
		resolved.put(tagId, members);
		return members;
	}
}
