// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import org.slf4j.Logger;

/**
 * The advancements loaded from data/<ns>/advancement/**.json: parent, display (title, frame,
 * announce_to_chat), criteria (by name and trigger id) and requirements (each criterion its own
 * group when absent).
 */
public class ServerAdvancementManager implements ResourceManagerReloadListener {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String DIRECTORY = "advancement";

	private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

	@Override
	public void onResourceManagerReload(ResourceManager manager) {
		Map<ResourceLocation, AdvancementHolder> map = new LinkedHashMap<>();
		for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).entrySet()) {
			String path = entry.getKey().getPath();
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring(DIRECTORY.length() + 1, path.length() - ".json".length()));
			try (Reader reader = entry.getValue().openAsReader()) {
				// NeoForge load conditions are not read here, where NeoForge skips a file whose
				// conditions fail.
				map.put(id, new AdvancementHolder(id, fromJson(JsonParser.parseReader(reader).getAsJsonObject())));
			} catch (Exception e) {
				LOGGER.error("Parsing error loading custom advancement {}: {}", id, e.getMessage());
			}
		}
		// Advancements whose parent is missing stay in the map here, where the game's tree drops
		// them with a warning.
		this.advancements = map;
		LOGGER.info("Loaded {} advancements", map.size());
	}

	private static Advancement fromJson(JsonObject json) {
		Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
		Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> criterion : json.getAsJsonObject("criteria").entrySet())
			criteria.put(criterion.getKey(), new Criterion<>(ResourceLocation.parse(criterion.getValue().getAsJsonObject().get("trigger").getAsString())));
		AdvancementRequirements requirements;
		if (json.has("requirements")) {
			List<List<String>> groups = new ArrayList<>();
			for (JsonElement group : json.getAsJsonArray("requirements")) {
				List<String> names = new ArrayList<>();
				group.getAsJsonArray().forEach(name -> names.add(name.getAsString()));
				groups.add(List.copyOf(names));
			}
			// Groups are taken as written; nothing checks that they name exactly the declared
			// criteria, as the game does.
			requirements = new AdvancementRequirements(List.copyOf(groups));
		} else {
			requirements = AdvancementRequirements.allOf(criteria.keySet());
		}
		Optional<DisplayInfo> display = Optional.empty();
		Optional<Component> name = Optional.empty();
		if (json.has("display")) {
			JsonObject shown = json.getAsJsonObject("display");
			Component title = Component.Serializer.deserialize(shown.get("title"));
			display = Optional.of(new DisplayInfo(title, AdvancementType.byName(shown.has("frame") ? shown.get("frame").getAsString() : "task"),
					!shown.has("announce_to_chat") || shown.get("announce_to_chat").getAsBoolean()));
			// The name is plain brackets round the title here; the game's also takes the frame's
			// colour and a hover that shows the title and description.
			name = Optional.of(Component.literal("[").append(title).append("]"));
		}
		return new Advancement(parent, display, name, Map.copyOf(criteria), requirements);
	}

	public AdvancementHolder get(ResourceLocation id) {
		return advancements.get(id);
	}

	public Collection<AdvancementHolder> getAllAdvancements() {
		return advancements.values();
	}
}
