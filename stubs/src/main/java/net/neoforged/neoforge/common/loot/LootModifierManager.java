// Stand-in for NeoForge's class: only what the host needs, with plain behaviour.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;

/**
 * Loads the global loot modifiers listed in data/neoforge/loot_modifiers/global_loot_modifiers.json
 * (each from data/<ns>/loot_modifiers/<path>.json, decoded by the codec its "type" names) and
 * applies them, in order, to generated loot.
 */
public class LootModifierManager implements ResourceManagerReloadListener {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final ResourceLocation INDEX = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");

	private List<IGlobalLootModifier> modifiers = List.of();

	@Override
	public void onResourceManagerReload(ResourceManager manager) {
		Set<ResourceLocation> entries = new LinkedHashSet<>();
		for (Resource resource : manager.getResourceStack(INDEX)) {
			try (Reader reader = resource.openAsReader()) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
				for (JsonElement entry : json.getAsJsonArray("entries")) entries.add(ResourceLocation.parse(entry.getAsString()));
			} catch (Exception e) {
				LOGGER.error("Couldn't read global loot modifier list from {}", resource.sourcePackId(), e);
			}
		}
		List<IGlobalLootModifier> loaded = new ArrayList<>();
		for (ResourceLocation id : entries) {
			ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "loot_modifiers/" + id.getPath() + ".json");
			try (Reader reader = manager.openAsReader(file)) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString()));
				if (codec == null) throw new IllegalStateException("Unknown loot modifier type " + json.get("type"));
				loaded.add(codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow());
			} catch (Exception e) {
				LOGGER.error("Couldn't parse loot modifier {}", id, e);
			}
		}
		this.modifiers = List.copyOf(loaded);
	}

	public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		for (IGlobalLootModifier modifier : modifiers) generatedLoot = modifier.apply(generatedLoot, context);
		return generatedLoot;
	}

	public List<IGlobalLootModifier> getAllLootMods() {
		return modifiers;
	}
}
