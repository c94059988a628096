// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Accepts stacks of the listed items or of the listed item tags (tags are read when tested). */
public final class Ingredient implements Predicate<ItemStack> {
	public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());

	private final List<Item> items;
	private final List<TagKey<Item>> tags;

	private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
		this.items = items;
		this.tags = tags;
	}

	public static Ingredient of(ItemLike... items) {
		return items.length == 0 ? EMPTY : new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), List.of());
	}

	public static Ingredient of(ItemStack... stacks) {
		return of(Arrays.stream(stacks).filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toArray(ItemLike[]::new));
	}

	public static Ingredient of(TagKey<Item> tag) {
		return new Ingredient(List.of(), List.of(tag));
	}

	/** Reads a recipe ingredient: {"item": id}, {"tag": id}, or an array of those. */
	public static Ingredient fromJson(JsonElement json) {
		List<Item> items = new ArrayList<>();
		List<TagKey<Item>> tags = new ArrayList<>();
		JsonArray entries = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
		if (!json.isJsonArray()) entries.add(json);
		for (JsonElement element : entries) {
			JsonObject entry = element.getAsJsonObject();
			if (entry.has("tag")) {
				tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.get("tag").getAsString())));
			} else {
				ResourceLocation id = ResourceLocation.parse(entry.get("item").getAsString());
				if (!BuiltInRegistries.ITEM.containsKey(id)) throw new JsonParseException("Unknown item '" + id + "'");
				items.add(BuiltInRegistries.ITEM.get(id));
			}
		}
		return items.isEmpty() && tags.isEmpty() ? EMPTY : new Ingredient(List.copyOf(items), List.copyOf(tags));
	}

	public ItemStack[] getItems() {
		Stream<Item> fromTags = tags.stream().flatMap(tag -> {
			List<Item> members = new ArrayList<>();
			for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) members.add(holder.value());
			return members.stream();
		});
		return Stream.concat(items.stream(), fromTags).distinct().map(ItemStack::new).toArray(ItemStack[]::new);
	}

	@Override
	public boolean test(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return isEmpty();
		return items.contains(stack.getItem()) || tags.stream().anyMatch(stack::is);
	}

	/**
	 * A null stack counts as a match for an empty ingredient here, while the game's Ingredient
	 * returns false for null.
	 */
	public boolean isEmpty() {
		return items.isEmpty() && tags.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ingredient other && items.equals(other.items) && tags.equals(other.tags);
	}

	@Override
	public int hashCode() {
		return items.hashCode() * 31 + tags.hashCode();
	}
}
