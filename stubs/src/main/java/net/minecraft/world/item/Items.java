// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items this mod names, registered under minecraft: ids. */
public class Items {
	public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
	public static final Item STONE = block("stone", Blocks.STONE);
	public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
	public static final Item ANDESITE = block("andesite", Blocks.ANDESITE);
	public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
	/**
	 * A plain item here; the game's egg is an EggItem that throws an egg when used.
	 */
	public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
	/**
	 * A plain item here; the game's glass bottle is a BottleItem that fills with water when used.
	 */
	public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
	public static final Item FILLED_MAP = register("filled_map", new MapItem(new Item.Properties()));
	public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
	public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
	public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.DIAMOND, 1.0F, -2.8F))));
	public static final Item MINECART = register("minecart", new MinecartItem(AbstractMinecart.Type.RIDEABLE, new Item.Properties().stacksTo(1)));
	public static final Item CHEST_MINECART = register("chest_minecart", new MinecartItem(AbstractMinecart.Type.CHEST, new Item.Properties().stacksTo(1)));
	public static final Item FURNACE_MINECART = register("furnace_minecart", new MinecartItem(AbstractMinecart.Type.FURNACE, new Item.Properties().stacksTo(1)));
	public static final Item TNT_MINECART = register("tnt_minecart", new MinecartItem(AbstractMinecart.Type.TNT, new Item.Properties().stacksTo(1)));
	public static final Item HOPPER_MINECART = register("hopper_minecart", new MinecartItem(AbstractMinecart.Type.HOPPER, new Item.Properties().stacksTo(1)));
	/**
	 * No rarity is set here, unlike the game, which marks this cart epic.
	 */
	public static final Item COMMAND_BLOCK_MINECART = register("command_block_minecart", new MinecartItem(AbstractMinecart.Type.COMMAND_BLOCK, new Item.Properties().stacksTo(1)));
	public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
	public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
	// Stand-in: a plain item (placing a boat is not reached by this mod).
	public static final Item OAK_BOAT = register("oak_boat", new Item(new Item.Properties().stacksTo(1)));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
	// The host's recipe data (data/minecraft/recipe) smelts it.
	public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
	/**
	 * Not fire resistant here, unlike the game's netherite ingot, which survives fire and lava
	 * when dropped.
	 */
	public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
	public static final Item HONEYCOMB = register("honeycomb", new Item(new Item.Properties()));
	// Stand-in: buckets are plain items (emptying and filling them in the world is not reached by this mod).
	public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
	public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
	// Named by the mod's separator blacklist data; sugar cane is the ingredient of the game's sugar recipe.
	public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
	// Food that a furnace cooks (data/minecraft/recipe), for the mythril furnace's smoker rune; not eaten here.
	public static final Item BEEF = register("beef", new Item(new Item.Properties()));
	public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties()));
	/**
	 * A plain item here; in the game, sugar cane is a block item that places the sugar cane block.
	 */
	public static final Item SUGAR_CANE = register("sugar_cane", new Item(new Item.Properties()));

	private static Item block(String id, Block block) {
		return register(id, new BlockItem(block, new Item.Properties()));
	}

	private static Item register(String id, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + id, item);
	}
}
