// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

/**
 * The loaded recipes, by id and by type. Reads data/<ns>/recipe/*.json: minecraft:crafting_shaped,
 * crafting_shapeless, smelting and blasting (other types are skipped).
 */
public class RecipeManager implements ResourceManagerReloadListener {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String DIRECTORY = "recipe";

	private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

	@Override
	public void onResourceManagerReload(ResourceManager manager) {
		List<RecipeHolder<?>> recipes = new ArrayList<>();
		for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).entrySet()) {
			String path = entry.getKey().getPath();
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring(DIRECTORY.length() + 1, path.length() - ".json".length()));
			try (Reader reader = entry.getValue().openAsReader()) {
				Recipe<?> recipe = fromJson(JsonParser.parseReader(reader).getAsJsonObject());
				if (recipe != null) recipes.add(new RecipeHolder<>(id, recipe));
			} catch (Exception e) {
				LOGGER.error("Parsing error loading recipe {}", id, e);
			}
		}
		replaceRecipes(recipes);
		LOGGER.info("Loaded {} recipes", byName.size());
	}

	public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
		Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
		for (RecipeHolder<?> holder : recipes) map.put(holder.id(), holder);
		this.byName = map;
	}

	private static Recipe<?> fromJson(JsonObject json) {
		String type = json.get("type").getAsString();
		String group = json.has("group") ? json.get("group").getAsString() : "";
		switch (ResourceLocation.parse(type).toString()) {
			case "minecraft:crafting_shaped" -> {
				List<String> pattern = new ArrayList<>();
				json.getAsJsonArray("pattern").forEach(row -> pattern.add(row.getAsString()));
				JsonObject keys = json.getAsJsonObject("key");
				// Trims blank columns and rows around the pattern.
				int left = Integer.MAX_VALUE, right = -1, top = Integer.MAX_VALUE, bottom = -1;
				// Nothing here limits the pattern to three rows or three columns, or rejects key
				// symbols that the pattern never uses; the game's recipe reader fails on both.
				for (int y = 0; y < pattern.size(); y++)
					for (int x = 0; x < pattern.get(y).length(); x++)
						if (pattern.get(y).charAt(x) != ' ') {
							left = Math.min(left, x);
							right = Math.max(right, x);
							top = Math.min(top, y);
							bottom = Math.max(bottom, y);
						}
				if (right < 0) throw new JsonParseException("Empty pattern");
				int width = right - left + 1, height = bottom - top + 1;
				NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
				for (int y = 0; y < height; y++)
					for (int x = 0; x < width; x++) {
						String row = pattern.get(top + y);
						// A row shorter than the trimmed width is padded with blanks here, while
						// the game rejects a pattern whose rows differ in width.
						char symbol = left + x < row.length() ? row.charAt(left + x) : ' ';
						if (symbol == ' ') continue;
						JsonElement key = keys.get(String.valueOf(symbol));
						if (key == null) throw new JsonParseException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
						ingredients.set(x + y * width, Ingredient.fromJson(key));
					}
				return new ShapedRecipe(group, width, height, ingredients, result(json.get("result")));
			}
			case "minecraft:crafting_shapeless" -> {
				NonNullList<Ingredient> ingredients = NonNullList.create();
				json.getAsJsonArray("ingredients").forEach(element -> ingredients.add(Ingredient.fromJson(element)));
				return new ShapelessRecipe(group, result(json.get("result")), ingredients);
			}
			case "minecraft:smelting" -> {
				return new SmeltingRecipe(group, Ingredient.fromJson(json.get("ingredient")), result(json.get("result")), experience(json), cookingTime(json, 200));
			}
			case "minecraft:blasting" -> {
				return new BlastingRecipe(group, Ingredient.fromJson(json.get("ingredient")), result(json.get("result")), experience(json), cookingTime(json, 100));
			}
			// Types not in this switch, such as smoking or stonecutting, give null and are skipped
			// without any log line; the game's manager reads every registered recipe type.
			default -> {
				return null;
			}
		}
	}

	private static float experience(JsonObject json) {
		return json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
	}

	private static int cookingTime(JsonObject json, int fallback) {
		return json.has("cookingtime") ? json.get("cookingtime").getAsInt() : fallback;
	}

	// {"id": item, "count": n} (or a plain item id string)
	private static ItemStack result(JsonElement json) {
		String id = json.isJsonObject() ? json.getAsJsonObject().get("id").getAsString() : json.getAsString();
		int count = json.isJsonObject() && json.getAsJsonObject().has("count") ? json.getAsJsonObject().get("count").getAsInt() : 1;
		ResourceLocation location = ResourceLocation.parse(id);
		if (!BuiltInRegistries.ITEM.containsKey(location)) throw new JsonParseException("Unknown item '" + id + "'");
		Item item = BuiltInRegistries.ITEM.get(location);
		return new ItemStack(item, count);
	}

	@SuppressWarnings("unchecked")
	public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
		List<RecipeHolder<T>> list = new ArrayList<>();
		for (RecipeHolder<?> holder : byName.values())
			if (holder.value().getType() == type) list.add((RecipeHolder<T>) holder);
		return list;
	}

	public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
		return getRecipeFor(type, input, level, (ResourceLocation) null);
	}

	/** The last used recipe first (when it still matches), then the first loaded recipe that matches. */
	public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, ResourceLocation lastRecipe) {
		if (input.isEmpty()) return Optional.empty();
		List<RecipeHolder<T>> candidates = getAllRecipesFor(type);
		if (lastRecipe != null)
			for (RecipeHolder<T> holder : candidates)
				if (holder.id().equals(lastRecipe) && holder.value().matches(input, level)) return Optional.of(holder);
		for (RecipeHolder<T> holder : candidates)
			if (holder.value().matches(input, level)) return Optional.of(holder);
		return Optional.empty();
	}

	public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
		return Optional.ofNullable(byName.get(id));
	}

	public Collection<RecipeHolder<?>> getRecipes() {
		return byName.values();
	}

	public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
		return new CachedCheck<>() {
			private ResourceLocation lastRecipe;

			@Override
			public Optional<RecipeHolder<T>> getRecipeFor(I input, Level level) {
				Optional<RecipeHolder<T>> found = level.getRecipeManager().getRecipeFor(type, input, level, lastRecipe);
				found.ifPresent(holder -> lastRecipe = holder.id());
				return found;
			}
		};
	}

	public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
		Optional<RecipeHolder<T>> getRecipeFor(I input, Level level);
	}
}
