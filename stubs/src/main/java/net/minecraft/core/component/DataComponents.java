// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.component;

import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.saveddata.maps.MapId;

public class DataComponents {
	private static final Function<Integer, Tag> INT_OUT = IntTag::valueOf;
	private static final Function<Tag, Integer> INT_IN = tag -> ((NumericTag) tag).getAsInt();
	// Stand-in: names are saved as their plain text.
	private static final Function<Component, Tag> NAME_OUT = name -> StringTag.valueOf(name.getString());
	private static final Function<Tag, Component> NAME_IN = tag -> Component.literal(tag.getAsString());

	public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
			b -> b.persistent(data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag)));
	public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", b -> b.persistent(INT_OUT, INT_IN));
	public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b.persistent(INT_OUT, INT_IN));
	public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(INT_OUT, INT_IN));
	public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable",
			b -> b.persistent(unit -> new CompoundTag(), tag -> Unit.INSTANCE));
	public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant",
			b -> b.persistent(unit -> new CompoundTag(), tag -> Unit.INSTANCE));
	public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(NAME_OUT, NAME_IN));
	public static final DataComponentType<Component> ITEM_NAME = register("item_name", b -> b.persistent(NAME_OUT, NAME_IN));
	/**
	 * Written as the enum constant's exact name, while the game's codec uses the lowercase
	 * serialized name.
	 */
	public static final DataComponentType<Rarity> RARITY = register("rarity",
			b -> b.persistent(rarity -> StringTag.valueOf(rarity.name()), tag -> Rarity.valueOf(tag.getAsString())));
	// Stand-in: enchantments live in memory only (saving them would need the data registries).
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", UnaryOperator.identity());
	/**
	 * These two have no writer, so save gives null and they are never kept, though the game saves
	 * attribute modifiers and food.
	 */
	public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", UnaryOperator.identity());
	public static final DataComponentType<FoodProperties> FOOD = register("food", UnaryOperator.identity());
	public static final DataComponentType<ItemContainerContents> CONTAINER = register("container",
			b -> b.persistent(ItemContainerContents::save, ItemContainerContents::load));

	// Stand-in: map decorations live in memory only.
	public static final DataComponentType<net.minecraft.world.item.component.MapDecorations> MAP_DECORATIONS = register("map_decorations", UnaryOperator.identity());
	public static final DataComponentType<MapId> MAP_ID = register("map_id", b -> b.persistent(id -> IntTag.valueOf(id.id()), tag -> new MapId(INT_IN.apply(tag))));

	public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable",
			b -> b.persistent(playable -> StringTag.valueOf(playable.song().location().toString()),
					tag -> new JukeboxPlayable(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(tag.getAsString())))));

	private static <T> DataComponentType<T> register(String id, UnaryOperator<DataComponentType.Builder<T>> builder) {
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + id, builder.apply(DataComponentType.builder()).build());
	}
}
