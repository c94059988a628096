/*
 * Declares the mod's item registry under the "dwarfs_tyranny" namespace and exposes one
 * DeferredItem handle per item as a public static field. Entries come in three kinds: items built
 * by the mod's own item classes through constructor references, BlockItems that wrap blocks held
 * in DwarfsTyrannyModBlocks through the private block helpers, and DeferredSpawnEggItems bound to
 * entity holders in DwarfsTyrannyModEntities. Nothing is constructed when the class loads; each
 * field only queues a supplier. The suppliers run when REGISTRY has been attached to the mod event
 * bus and the item registry event fires, and only then can the handles be resolved with get().
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.item.AncientShardItem;
import net.mellanex.dwarfstyranny.item.BlackNyralItem;
import net.mellanex.dwarfstyranny.item.BlankRuneItem;
import net.mellanex.dwarfstyranny.item.BlastRuneItem;
import net.mellanex.dwarfstyranny.item.BlueNyralItem;
import net.mellanex.dwarfstyranny.item.BrokenCrownItem;
import net.mellanex.dwarfstyranny.item.BrokenRuneItem;
import net.mellanex.dwarfstyranny.item.CacaillouxeItem;
import net.mellanex.dwarfstyranny.item.CollectRuneItem;
import net.mellanex.dwarfstyranny.item.CombatRuneItem;
import net.mellanex.dwarfstyranny.item.CorazItem;
import net.mellanex.dwarfstyranny.item.CyanNyralItem;
import net.mellanex.dwarfstyranny.item.DeepbrewBottleItem;
import net.mellanex.dwarfstyranny.item.DwarfArmorItem;
import net.mellanex.dwarfstyranny.item.DwarfNetheriteArmorItem;
import net.mellanex.dwarfstyranny.item.EldrazItem;
import net.mellanex.dwarfstyranny.item.EmptyTankItem;
import net.mellanex.dwarfstyranny.item.FerrazItem;
import net.mellanex.dwarfstyranny.item.FlamethrowerItem;
import net.mellanex.dwarfstyranny.item.ForgingRuneItem;
import net.mellanex.dwarfstyranny.item.FuelRuneItem;
import net.mellanex.dwarfstyranny.item.GasTankItem;
import net.mellanex.dwarfstyranny.item.GeodeSensorItem;
import net.mellanex.dwarfstyranny.item.GoldenCacaillouxeItem;
import net.mellanex.dwarfstyranny.item.GrappleGunItem;
import net.mellanex.dwarfstyranny.item.GravialiteItem;
import net.mellanex.dwarfstyranny.item.GreenNyralItem;
import net.mellanex.dwarfstyranny.item.HeartOfTheStoneMusicDiscItem;
import net.mellanex.dwarfstyranny.item.KatarazItem;
import net.mellanex.dwarfstyranny.item.LightningThrowerItem;
import net.mellanex.dwarfstyranny.item.LumiteItem;
import net.mellanex.dwarfstyranny.item.MagneticRuneItem;
import net.mellanex.dwarfstyranny.item.MineRuneItem;
import net.mellanex.dwarfstyranny.item.MossthrilItem;
import net.mellanex.dwarfstyranny.item.MythrilArmorItem;
import net.mellanex.dwarfstyranny.item.MythrilAxeItem;
import net.mellanex.dwarfstyranny.item.MythrilHoeItem;
import net.mellanex.dwarfstyranny.item.MythrilIngotItem;
import net.mellanex.dwarfstyranny.item.MythrilNuggetItem;
import net.mellanex.dwarfstyranny.item.MythrilPickaxeItem;
import net.mellanex.dwarfstyranny.item.MythrilShovelItem;
import net.mellanex.dwarfstyranny.item.MythrilSwordItem;
import net.mellanex.dwarfstyranny.item.NailGunItem;
import net.mellanex.dwarfstyranny.item.NitroliteItem;
import net.mellanex.dwarfstyranny.item.OrangeNyralItem;
import net.mellanex.dwarfstyranny.item.ParazItem;
import net.mellanex.dwarfstyranny.item.PinkNyralItem;
import net.mellanex.dwarfstyranny.item.PurpleNyralItem;
import net.mellanex.dwarfstyranny.item.RCDrillItem;
import net.mellanex.dwarfstyranny.item.RawMythrilItem;
import net.mellanex.dwarfstyranny.item.RedNyralItem;
import net.mellanex.dwarfstyranny.item.RetrazItem;
import net.mellanex.dwarfstyranny.item.RustyDwarfArmorItem;
import net.mellanex.dwarfstyranny.item.SmokerRuneItem;
import net.mellanex.dwarfstyranny.item.SortingRuneItem;
import net.mellanex.dwarfstyranny.item.TeminiteItem;
import net.mellanex.dwarfstyranny.item.TonirazItem;
import net.mellanex.dwarfstyranny.item.TrainingMannequinItem;
import net.mellanex.dwarfstyranny.item.WhiteNyralItem;
import net.mellanex.dwarfstyranny.item.YellowNyralItem;

/**
 * Holds only static registration state, so other code reaches an item through its field, e.g.
 * MYTHRIL_INGOT.get(). Calling get() before the item registry event has run fails, because the
 * holder is not yet bound to a registered item.
 */
public class DwarfsTyrannyModItems {
	/**
	 * Every name passed to register is combined with this namespace, so "rc_drill" becomes
	 * dwarfs_tyranny:rc_drill. This field must stay above all the others: static initializers run
	 * in textual order, and a field declared earlier would call register on a null REGISTRY and
	 * throw a NullPointerException.
	 */
	public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("dwarfs_tyranny");
	/**
	 * The constructor reference serves as the supplier, so HeartOfTheStoneMusicDiscItem is
	 * instantiated once, during the item registry event, rather than when this class is loaded.
	 */
	public static final DeferredItem<Item> HEART_OF_THE_STONE_MUSIC_DISC = REGISTRY.register("heart_of_the_stone_music_disc",
			HeartOfTheStoneMusicDiscItem::new);
	/**
	 * The string is the item's permanent registry id, and saved worlds store stacks by that id.
	 * Renaming it, even while keeping the field name, leaves existing stacks pointing at an id
	 * that no longer exists. Registering the same name twice on this DeferredRegister throws
	 * during class initialization.
	 */
	public static final DeferredItem<Item> RC_DRILL = REGISTRY.register("rc_drill", RCDrillItem::new);
	/**
	 * Routed through block(), so the item id is not written here but taken from the block holder's
	 * path. Reading DwarfsTyrannyModBlocks.COLONY_DRUM here forces that class to initialize first,
	 * and the holder must already be non-null at that point.
	 */
	public static final DeferredItem<Item> COLONY_DRUM = block(DwarfsTyrannyModBlocks.COLONY_DRUM);
	public static final DeferredItem<Item> GRAPPLE_GUN = REGISTRY.register("grapple_gun", GrappleGunItem::new);
	public static final DeferredItem<Item> NAIL_GUN = REGISTRY.register("nail_gun", NailGunItem::new);
	public static final DeferredItem<Item> LIGHTNINGTHROWER = REGISTRY.register("lightningthrower", LightningThrowerItem::new);
	public static final DeferredItem<Item> FLAMETHROWER = REGISTRY.register("flamethrower", FlamethrowerItem::new);
	public static final DeferredItem<Item> PROPULSER = block(DwarfsTyrannyModBlocks.PROPULSER);
	public static final DeferredItem<Item> AIR_EXTRACTOR = block(DwarfsTyrannyModBlocks.AIR_EXTRACTOR);
	public static final DeferredItem<Item> MYTHRIL_PIPE = block(DwarfsTyrannyModBlocks.MYTHRIL_PIPE);
	public static final DeferredItem<Item> MYTHRIL_TANK = block(DwarfsTyrannyModBlocks.MYTHRIL_TANK);
	public static final DeferredItem<Item> MYTHRIL_FURNACE = block(DwarfsTyrannyModBlocks.MYTHRIL_FURNACE);
	/**
	 * DeferredSpawnEggItem takes the entity holder itself rather than a resolved EntityType, so
	 * the entity does not need to be registered before this supplier runs. The two ints are the
	 * egg's base and spot colors, given as packed color ints.
	 */
	public static final DeferredItem<Item> DWARF_VILLAGER_SPAWN_EGG = REGISTRY.register("dwarf_villager_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.DWARF_VILLAGER, -11189194, -13426406, new Item.Properties()));
	/**
	 * The living dwarf eggs share the base color -11189194 and differ only in their second color.
	 * Here -3355444 marks the guard, and the skeleton innkeeper and skeleton blacksmith reuse that
	 * same value as their base color.
	 */
	public static final DeferredItem<Item> DWARF_GUARD_SPAWN_EGG = REGISTRY.register("dwarf_guard_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.DWARF_GUARD, -11189194, -3355444, new Item.Properties()));
	public static final DeferredItem<Item> MYTHRIL_ORE = block(DwarfsTyrannyModBlocks.MYTHRIL_ORE);
	public static final DeferredItem<Item> RAW_MYTHRIL = REGISTRY.register("raw_mythril", RawMythrilItem::new);
	public static final DeferredItem<Item> MYTHRIL_INGOT = REGISTRY.register("mythril_ingot", MythrilIngotItem::new);
	public static final DeferredItem<Item> MYTHRIL_PICKAXE = REGISTRY.register("mythril_pickaxe", MythrilPickaxeItem::new);
	public static final DeferredItem<Item> MYTHRIL_AXE = REGISTRY.register("mythril_axe", MythrilAxeItem::new);
	public static final DeferredItem<Item> MYTHRIL_SWORD = REGISTRY.register("mythril_sword", MythrilSwordItem::new);
	public static final DeferredItem<Item> MYTHRIL_SHOVEL = REGISTRY.register("mythril_shovel", MythrilShovelItem::new);
	public static final DeferredItem<Item> MYTHRIL_HOE = REGISTRY.register("mythril_hoe", MythrilHoeItem::new);
	public static final DeferredItem<Item> MYTHRIL_BLOCK = block(DwarfsTyrannyModBlocks.MYTHRIL_BLOCK);
	public static final DeferredItem<Item> ENGRAVING_TABLE = block(DwarfsTyrannyModBlocks.ENGRAVING_TABLE);
	public static final DeferredItem<Item> GRAVIALITE = REGISTRY.register("gravialite", GravialiteItem::new);
	public static final DeferredItem<Item> LUMITE = REGISTRY.register("lumite", LumiteItem::new);
	public static final DeferredItem<Item> NITROLITE = REGISTRY.register("nitrolite", NitroliteItem::new);
	public static final DeferredItem<Item> MYTHRIL_NUGGET = REGISTRY.register("mythril_nugget", MythrilNuggetItem::new);
	public static final DeferredItem<Item> BLANK_RUNE = REGISTRY.register("blank_rune", BlankRuneItem::new);
	public static final DeferredItem<Item> GEODE_SENSOR = REGISTRY.register("geode_sensor", GeodeSensorItem::new);
	public static final DeferredItem<Item> GEODE = block(DwarfsTyrannyModBlocks.GEODE);
	public static final DeferredItem<Item> GEODE_ORE = block(DwarfsTyrannyModBlocks.GEODE_ORE);
	/**
	 * Like the other dwarf eggs, this one passes a fresh Item.Properties, so it keeps default
	 * stack and rarity settings. Only the entity holder and the spot color (-11298968) set it
	 * apart, and SKELETON_DWARF_BLACKSMITH_SPAWN_EGG repeats that spot color.
	 */
	public static final DeferredItem<Item> DWARF_BLACKSMITH_SPAWN_EGG = REGISTRY.register("dwarf_blacksmith_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.DWARF_BLACKSMITH, -11189194, -11298968, new Item.Properties()));
	public static final DeferredItem<Item> DWARF_INNKEEPER_SPAWN_EGG = REGISTRY.register("dwarf_innkeeper_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.DWARF_INNKEEPER, -11189194, -7768991, new Item.Properties()));
	public static final DeferredItem<Item> MYTHRIL_RAW_BLOCK = block(DwarfsTyrannyModBlocks.MYTHRIL_RAW_BLOCK);
	public static final DeferredItem<Item> MOSSTONE = block(DwarfsTyrannyModBlocks.MOSSTONE);
	public static final DeferredItem<Item> MOSSTHRIL = REGISTRY.register("mossthril", MossthrilItem::new);
	public static final DeferredItem<Item> SMALLPOT = block(DwarfsTyrannyModBlocks.SMALLPOT);
	public static final DeferredItem<Item> POT = block(DwarfsTyrannyModBlocks.POT);
	public static final DeferredItem<Item> ANCIENT_SHARD = REGISTRY.register("ancient_shard", AncientShardItem::new);
	/**
	 * Each skeleton egg copies the spot color of its living counterpart: -7768991 here matches
	 * DWARF_INNKEEPER_SPAWN_EGG. Only the base color changes, and skeleton eggs use either
	 * -3355444 or -3750202 for it.
	 */
	public static final DeferredItem<Item> SKELETON_DWARF_INNKEEPER_SPAWN_EGG = REGISTRY.register("skeleton_dwarf_innkeeper_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.SKELETON_DWARF_INNKEEPER, -3355444, -7768991, new Item.Properties()));
	public static final DeferredItem<Item> SKELETON_DWARF_BLACKSMITH_SPAWN_EGG = REGISTRY.register("skeleton_dwarf_blacksmith_spawn_egg", () -> new DeferredSpawnEggItem(
			DwarfsTyrannyModEntities.SKELETON_DWARF_BLACKSMITH, -3355444, -11298968, new Item.Properties()));
	public static final DeferredItem<Item> DWARF_KING_SPAWN_EGG = REGISTRY.register("dwarf_king_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.DWARF_KING, -11189194, -4181199, new Item.Properties()));
	public static final DeferredItem<Item> INFUSION_CAULDRON = block(DwarfsTyrannyModBlocks.INFUSION_CAULDRON);
	/**
	 * This is the only skeleton egg whose spot color (-6387579) differs from its living
	 * counterpart's; DWARF_GUARD_SPAWN_EGG uses -3355444. The guard pair therefore cannot be
	 * matched by color the way the other pairs can.
	 */
	public static final DeferredItem<Item> SKELETON_DWARF_GUARD_SPAWN_EGG = REGISTRY.register("skeleton_dwarf_guard_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.SKELETON_DWARF_GUARD, -3750202, -6387579, new Item.Properties()));
	public static final DeferredItem<Item> TEMINITE = REGISTRY.register("teminite", TeminiteItem::new);
	public static final DeferredItem<Item> LARGE_POT = block(DwarfsTyrannyModBlocks.LARGE_POT);
	public static final DeferredItem<Item> ANCIENTCHEST = block(DwarfsTyrannyModBlocks.ANCIENTCHEST);
	public static final DeferredItem<Item> POWERER = block(DwarfsTyrannyModBlocks.POWERER);
	/**
	 * These *_EGG entries are block items, not spawn eggs. Using one places the wrapped block from
	 * DwarfsTyrannyModBlocks through BlockItem's normal placement, and it never spawns an entity
	 * directly.
	 */
	public static final DeferredItem<Item> DWARF_EGG = block(DwarfsTyrannyModBlocks.DWARF_EGG);
	public static final DeferredItem<Item> INNKEEPER_DWARF_EGG = block(DwarfsTyrannyModBlocks.INNKEEPER_DWARF_EGG);
	public static final DeferredItem<Item> GUARD_DWARF_EGG = block(DwarfsTyrannyModBlocks.GUARD_DWARF_EGG);
	public static final DeferredItem<Item> BLACKSMITH_DWARF_EGG = block(DwarfsTyrannyModBlocks.BLACKSMITH_DWARF_EGG);
	public static final DeferredItem<Item> KING_DWARF_EGG = block(DwarfsTyrannyModBlocks.KING_DWARF_EGG);
	/**
	 * This is the only egg that uses neither of the dwarf base colors. It still follows the same
	 * pattern, a supplier that builds DeferredSpawnEggItem from an entity holder with default
	 * properties.
	 */
	public static final DeferredItem<Item> GOLEM_MOLE_SPAWN_EGG = REGISTRY.register("golem_mole_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.GOLEM_MOLE, -14540248, -3289651, new Item.Properties()));
	public static final DeferredItem<Item> COMBAT_RUNE = REGISTRY.register("combat_rune", CombatRuneItem::new);
	public static final DeferredItem<Item> COLLECT_RUNE = REGISTRY.register("collect_rune", CollectRuneItem::new);
	public static final DeferredItem<Item> MINE_RUNE = REGISTRY.register("mine_rune", MineRuneItem::new);
	public static final DeferredItem<Item> BROKEN_RUNE = REGISTRY.register("broken_rune", BrokenRuneItem::new);
	public static final DeferredItem<Item> DEEPBREW_BOTTLE = REGISTRY.register("deepbrew_bottle", DeepbrewBottleItem::new);
	public static final DeferredItem<Item> SKELETON_DWARF_KING_SPAWN_EGG = REGISTRY.register("skeleton_dwarf_king_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.SKELETON_DWARF_KING, -3750202, -4181199, new Item.Properties()));
	public static final DeferredItem<Item> SKELETON_DWARF_VILLAGER_SPAWN_EGG = REGISTRY.register("skeleton_dwarf_villager_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.SKELETON_DWARF_VILLAGER, -3750202, -13426406, new Item.Properties()));
	public static final DeferredItem<Item> SKELETON_DWARF_JEWELER_SPAWN_EGG = REGISTRY.register("skeleton_dwarf_jeweler_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.SKELETON_DWARF_JEWELER, -3750202, -26368, new Item.Properties()));
	public static final DeferredItem<Item> DWARF_JEWELER_SPAWN_EGG = REGISTRY.register("dwarf_jeweler_spawn_egg",
			() -> new DeferredSpawnEggItem(DwarfsTyrannyModEntities.DWARF_JEWELER, -11189194, -26368, new Item.Properties()));
	public static final DeferredItem<Item> MOSSTHRIL_BALE = block(DwarfsTyrannyModBlocks.MOSSTHRIL_BALE);
	/**
	 * The nyral colors are registered as separate item classes, one per id, rather than as one
	 * parameterized item. Adding a color means adding a new item class and a new register call.
	 */
	public static final DeferredItem<Item> BLUE_NYRAL = REGISTRY.register("blue_nyral", BlueNyralItem::new);
	public static final DeferredItem<Item> PURPLE_NYRAL = REGISTRY.register("purple_nyral", PurpleNyralItem::new);
	public static final DeferredItem<Item> YELLOW_NYRAL = REGISTRY.register("yellow_nyral", YellowNyralItem::new);
	public static final DeferredItem<Item> FERRAZ = REGISTRY.register("ferraz", FerrazItem::new);
	public static final DeferredItem<Item> PARAZ = REGISTRY.register("paraz", ParazItem::new);
	public static final DeferredItem<Item> ELDRAZ = REGISTRY.register("eldraz", EldrazItem::new);
	public static final DeferredItem<Item> BROKEN_CROWN = REGISTRY.register("broken_crown", BrokenCrownItem::new);
	public static final DeferredItem<Item> MAGNETIC_RUNE = REGISTRY.register("magnetic_rune", MagneticRuneItem::new);
	public static final DeferredItem<Item> SORTING_RUNE = REGISTRY.register("sorting_rune", SortingRuneItem::new);
	public static final DeferredItem<Item> FORGING_RUNE = REGISTRY.register("forging_rune", ForgingRuneItem::new);
	public static final DeferredItem<Item> BRIDGER = block(DwarfsTyrannyModBlocks.BRIDGER);
	public static final DeferredItem<Item> CYAN_NYRAL = REGISTRY.register("cyan_nyral", CyanNyralItem::new);
	public static final DeferredItem<Item> PINK_NYRAL = REGISTRY.register("pink_nyral", PinkNyralItem::new);
	public static final DeferredItem<Item> GREEN_NYRAL = REGISTRY.register("green_nyral", GreenNyralItem::new);
	public static final DeferredItem<Item> RED_NYRAL = REGISTRY.register("red_nyral", RedNyralItem::new);
	public static final DeferredItem<Item> ORANGE_NYRAL = REGISTRY.register("orange_nyral", OrangeNyralItem::new);
	public static final DeferredItem<Item> WHITE_NYRAL = REGISTRY.register("white_nyral", WhiteNyralItem::new);
	public static final DeferredItem<Item> BLACK_NYRAL = REGISTRY.register("black_nyral", BlackNyralItem::new);
	public static final DeferredItem<Item> KATARAZ = REGISTRY.register("kataraz", KatarazItem::new);
	public static final DeferredItem<Item> RETRAZ = REGISTRY.register("retraz", RetrazItem::new);
	public static final DeferredItem<Item> TONIRAZ = REGISTRY.register("toniraz", TonirazItem::new);
	public static final DeferredItem<Item> GOLDEN_CACAILLOUXE = REGISTRY.register("golden_cacaillouxe", GoldenCacaillouxeItem::new);
	public static final DeferredItem<Item> CACAILLOUXE = REGISTRY.register("cacaillouxe", CacaillouxeItem::new);
	public static final DeferredItem<Item> MAGNETIC_RAIL = block(DwarfsTyrannyModBlocks.MAGNETIC_RAIL);
	public static final DeferredItem<Item> LUMITE_BLOCK = block(DwarfsTyrannyModBlocks.LUMITE_BLOCK);
	public static final DeferredItem<Item> GRAVIALITE_BLOCK = block(DwarfsTyrannyModBlocks.GRAVIALITE_BLOCK);
	public static final DeferredItem<Item> NITROLITE_BLOCK = block(DwarfsTyrannyModBlocks.NITROLITE_BLOCK);
	public static final DeferredItem<Item> TEMINITE_BLOCK = block(DwarfsTyrannyModBlocks.TEMINITE_BLOCK);
	public static final DeferredItem<Item> SEPARATOR = block(DwarfsTyrannyModBlocks.SEPARATOR);
	/**
	 * Each armor set is four entries built from nested classes of one armor item class, one per
	 * slot. Every slot gets its own id with the slot name as suffix, so a set spans four
	 * independent registry entries.
	 */
	public static final DeferredItem<Item> DWARF_ARMOR_HELMET = REGISTRY.register("dwarf_armor_helmet", DwarfArmorItem.Helmet::new);
	public static final DeferredItem<Item> DWARF_ARMOR_CHESTPLATE = REGISTRY.register("dwarf_armor_chestplate", DwarfArmorItem.Chestplate::new);
	public static final DeferredItem<Item> DWARF_ARMOR_LEGGINGS = REGISTRY.register("dwarf_armor_leggings", DwarfArmorItem.Leggings::new);
	public static final DeferredItem<Item> DWARF_ARMOR_BOOTS = REGISTRY.register("dwarf_armor_boots", DwarfArmorItem.Boots::new);
	public static final DeferredItem<Item> RUSTY_DWARF_ARMOR_HELMET = REGISTRY.register("rusty_dwarf_armor_helmet", RustyDwarfArmorItem.Helmet::new);
	public static final DeferredItem<Item> RUSTY_DWARF_ARMOR_CHESTPLATE = REGISTRY.register("rusty_dwarf_armor_chestplate", RustyDwarfArmorItem.Chestplate::new);
	public static final DeferredItem<Item> RUSTY_DWARF_ARMOR_LEGGINGS = REGISTRY.register("rusty_dwarf_armor_leggings", RustyDwarfArmorItem.Leggings::new);
	public static final DeferredItem<Item> RUSTY_DWARF_ARMOR_BOOTS = REGISTRY.register("rusty_dwarf_armor_boots", RustyDwarfArmorItem.Boots::new);
	public static final DeferredItem<Item> MOSSTHRIL_CARPET = block(DwarfsTyrannyModBlocks.MOSSTHRIL_CARPET);
	/**
	 * The register call for this set's chestplate is wrapped across two lines, but it follows the
	 * same four-slot pattern as the other armor sets.
	 */
	public static final DeferredItem<Item> DWARF_NETHERITE_ARMOR_HELMET = REGISTRY.register("dwarf_netherite_armor_helmet", DwarfNetheriteArmorItem.Helmet::new);
	public static final DeferredItem<Item> DWARF_NETHERITE_ARMOR_CHESTPLATE = REGISTRY.register("dwarf_netherite_armor_chestplate",
			DwarfNetheriteArmorItem.Chestplate::new);
	public static final DeferredItem<Item> DWARF_NETHERITE_ARMOR_LEGGINGS = REGISTRY.register("dwarf_netherite_armor_leggings", DwarfNetheriteArmorItem.Leggings::new);
	public static final DeferredItem<Item> DWARF_NETHERITE_ARMOR_BOOTS = REGISTRY.register("dwarf_netherite_armor_boots", DwarfNetheriteArmorItem.Boots::new);
	public static final DeferredItem<Item> MYTHRIL_ARMOR_HELMET = REGISTRY.register("mythril_armor_helmet", MythrilArmorItem.Helmet::new);
	public static final DeferredItem<Item> MYTHRIL_ARMOR_CHESTPLATE = REGISTRY.register("mythril_armor_chestplate", MythrilArmorItem.Chestplate::new);
	public static final DeferredItem<Item> MYTHRIL_ARMOR_LEGGINGS = REGISTRY.register("mythril_armor_leggings", MythrilArmorItem.Leggings::new);
	public static final DeferredItem<Item> MYTHRIL_ARMOR_BOOTS = REGISTRY.register("mythril_armor_boots", MythrilArmorItem.Boots::new);
	/**
	 * The lantern blocks go through the one-argument block(), so every lantern item uses default
	 * Item.Properties, and each item id equals its lantern block's path.
	 */
	public static final DeferredItem<Item> WHITE_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.WHITE_NYRAL_LANTERN);
	public static final DeferredItem<Item> BLACK_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.BLACK_NYRAL_LANTERN);
	public static final DeferredItem<Item> PURPLE_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.PURPLE_NYRAL_LANTERN);
	public static final DeferredItem<Item> PINK_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.PINK_NYRAL_LANTERN);
	public static final DeferredItem<Item> RED_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.RED_NYRAL_LANTERN);
	public static final DeferredItem<Item> ORANGE_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.ORANGE_NYRAL_LANTERN);
	public static final DeferredItem<Item> YELLOW_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.YELLOW_NYRAL_LANTERN);
	public static final DeferredItem<Item> BLUE_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.BLUE_NYRAL_LANTERN);
	public static final DeferredItem<Item> CYAN_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.CYAN_NYRAL_LANTERN);
	public static final DeferredItem<Item> GREEN_NYRAL_LANTERN = block(DwarfsTyrannyModBlocks.GREEN_NYRAL_LANTERN);
	public static final DeferredItem<Item> CORAZ = REGISTRY.register("coraz", CorazItem::new);
	public static final DeferredItem<Item> FUEL_RUNE = REGISTRY.register("fuel_rune", FuelRuneItem::new);
	public static final DeferredItem<Item> SMOKER_RUNE = REGISTRY.register("smoker_rune", SmokerRuneItem::new);
	public static final DeferredItem<Item> BLAST_RUNE = REGISTRY.register("blast_rune", BlastRuneItem::new);
	/**
	 * EMPTY_TANK and GAS_TANK are registered as two distinct items with their own classes and ids.
	 * Nothing in this registry links one to the other.
	 */
	public static final DeferredItem<Item> EMPTY_TANK = REGISTRY.register("empty_tank", EmptyTankItem::new);
	public static final DeferredItem<Item> GAS_TANK = REGISTRY.register("gas_tank", GasTankItem::new);
	/**
	 * Declaration order is the order in which entries are queued on REGISTRY. This block item
	 * follows the same block() path as the other dwarf egg blocks, even though it is declared
	 * apart from them.
	 */
	public static final DeferredItem<Item> JEWELER_DWARF_EGG = block(DwarfsTyrannyModBlocks.JEWELER_DWARF_EGG);
	/**
	 * Appended after the helpers' callers like any other entry. New items can be declared anywhere
	 * below REGISTRY, as long as the id string is unique within the namespace.
	 */
	public static final DeferredItem<Item> TRAINING_MANNEQUIN = REGISTRY.register("training_mannequin", TrainingMannequinItem::new);

	// Helper methods
	private static DeferredItem<Item> block(DeferredHolder<Block, Block> block) {
		// Supplies a new Item.Properties on each call, so no two block items share a properties
		// instance. Every block item declared above comes through this overload.
		return block(block, new Item.Properties());
	}

	/**
	 * Accepts caller-supplied properties for a block item that needs non-default settings. The
	 * properties object is captured by the lambda and used when the supplier runs.
	 */
	private static DeferredItem<Item> block(DeferredHolder<Block, Block> block, Item.Properties properties) {
		// getPath keeps only the path of the block's id and drops its namespace, and REGISTRY adds
		// its own. A block holder with id dwarfs_tyranny:mythril_pipe therefore yields the item
		// dwarfs_tyranny:mythril_pipe. The id can be read at class load because a DeferredHolder
		// knows its id before it is bound.
		return REGISTRY.register(block.getId().getPath(), () -> {
			// block.get() must stay inside the supplier. At class load the block holder is not yet
			// bound, and resolving it there would fail. By the time the item registry event runs
			// these suppliers, NeoForge has already registered blocks, so the wrapped block
			// exists.
			return new BlockItem(block.get(), properties);
		});
	}
}
