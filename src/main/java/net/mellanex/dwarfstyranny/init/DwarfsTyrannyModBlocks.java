/*
 * Declares every custom block of the mod in one NeoForge deferred register under the
 * "dwarfs_tyranny" namespace, so each block is created only when the game's block registry fires
 * rather than when this class loads. Each public constant pairs a registered name with a
 * constructor reference and is a handle that the rest of the mod reads through get() once
 * registration has run. No block instance exists until the register has been attached to the mod
 * event bus and the registry event has fired, so calling get() earlier fails.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.block.AirExtractorBlock;
import net.mellanex.dwarfstyranny.block.AncientChestBlock;
import net.mellanex.dwarfstyranny.block.BlackNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.BlacksmithDwarfEggBlock;
import net.mellanex.dwarfstyranny.block.BlueNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.BridgerBlock;
import net.mellanex.dwarfstyranny.block.BridgerProjectionBlock;
import net.mellanex.dwarfstyranny.block.ColonyDrumBlock;
import net.mellanex.dwarfstyranny.block.CyanNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.DwarfEggBlock;
import net.mellanex.dwarfstyranny.block.EngravingTableBlock;
import net.mellanex.dwarfstyranny.block.GeodeBlock;
import net.mellanex.dwarfstyranny.block.GeodeOreBlock;
import net.mellanex.dwarfstyranny.block.GravialiteBlockBlock;
import net.mellanex.dwarfstyranny.block.GreenNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.GuardDwarfEggBlock;
import net.mellanex.dwarfstyranny.block.InfusionCauldronBlock;
import net.mellanex.dwarfstyranny.block.InnkeeperDwarfEggBlock;
import net.mellanex.dwarfstyranny.block.JewelerDwarfEggBlock;
import net.mellanex.dwarfstyranny.block.KingDwarfEggBlock;
import net.mellanex.dwarfstyranny.block.LargePotBlock;
import net.mellanex.dwarfstyranny.block.LumiteBlockBlock;
import net.mellanex.dwarfstyranny.block.MagneticRailBlock;
import net.mellanex.dwarfstyranny.block.MossthrilBaleBlock;
import net.mellanex.dwarfstyranny.block.MossthrilCarpetBlock;
import net.mellanex.dwarfstyranny.block.MosstoneBlock;
import net.mellanex.dwarfstyranny.block.MythrilBlockBlock;
import net.mellanex.dwarfstyranny.block.MythrilFurnaceBlock;
import net.mellanex.dwarfstyranny.block.MythrilOreBlock;
import net.mellanex.dwarfstyranny.block.MythrilPipeBlock;
import net.mellanex.dwarfstyranny.block.MythrilRawBlockBlock;
import net.mellanex.dwarfstyranny.block.MythrilTankBlock;
import net.mellanex.dwarfstyranny.block.NitroliteBlockBlock;
import net.mellanex.dwarfstyranny.block.OrangeNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.PinkNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.PotBlock;
import net.mellanex.dwarfstyranny.block.PowererBlock;
import net.mellanex.dwarfstyranny.block.PropulserBlock;
import net.mellanex.dwarfstyranny.block.PurpleNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.RedNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.SeparatorBlock;
import net.mellanex.dwarfstyranny.block.SmallPotBlock;
import net.mellanex.dwarfstyranny.block.TeminiteBlockBlock;
import net.mellanex.dwarfstyranny.block.WhiteNyralLanternBlock;
import net.mellanex.dwarfstyranny.block.YellowNyralLanternBlock;

/**
 * Holds only static handles; the class is never instantiated, and its static initializer runs top
 * to bottom, which is what fills the register.
 */
public class DwarfsTyrannyModBlocks {
	/**
	 * Must stay above every register call, because static fields initialize in source order and a
	 * later declaration would leave it null when the first constant calls register, throwing a
	 * NullPointerException during class loading.
	 */
	public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("dwarfs_tyranny");
	/**
	 * The string becomes the registry id, here "dwarfs_tyranny:colony_drum", and worlds save
	 * placed blocks by that id, so renaming it makes existing saves lose the block; each name must
	 * be unique within this register.
	 */
	public static final DeferredBlock<Block> COLONY_DRUM = REGISTRY.register("colony_drum", ColonyDrumBlock::new);
	public static final DeferredBlock<Block> PROPULSER = REGISTRY.register("propulser", PropulserBlock::new);
	public static final DeferredBlock<Block> AIR_EXTRACTOR = REGISTRY.register("air_extractor", AirExtractorBlock::new);
	public static final DeferredBlock<Block> MYTHRIL_PIPE = REGISTRY.register("mythril_pipe", MythrilPipeBlock::new);
	public static final DeferredBlock<Block> MYTHRIL_TANK = REGISTRY.register("mythril_tank", MythrilTankBlock::new);
	public static final DeferredBlock<Block> MYTHRIL_FURNACE = REGISTRY.register("mythril_furnace", MythrilFurnaceBlock::new);
	public static final DeferredBlock<Block> MYTHRIL_ORE = REGISTRY.register("mythril_ore", MythrilOreBlock::new);
	public static final DeferredBlock<Block> MYTHRIL_BLOCK = REGISTRY.register("mythril_block", MythrilBlockBlock::new);
	public static final DeferredBlock<Block> ENGRAVING_TABLE = REGISTRY.register("engraving_table", EngravingTableBlock::new);
	public static final DeferredBlock<Block> GEODE = REGISTRY.register("geode", GeodeBlock::new);
	public static final DeferredBlock<Block> GEODE_ORE = REGISTRY.register("geode_ore", GeodeOreBlock::new);
	public static final DeferredBlock<Block> MYTHRIL_RAW_BLOCK = REGISTRY.register("mythril_raw_block", MythrilRawBlockBlock::new);
	public static final DeferredBlock<Block> MOSSTONE = REGISTRY.register("mosstone", MosstoneBlock::new);
	/**
	 * The id is "smallpot" with no underscore even though the class is SmallPotBlock; the saved id
	 * is the string, so changing it to match the class name would also orphan blocks already
	 * placed.
	 */
	public static final DeferredBlock<Block> SMALLPOT = REGISTRY.register("smallpot", SmallPotBlock::new);
	public static final DeferredBlock<Block> POT = REGISTRY.register("pot", PotBlock::new);
	public static final DeferredBlock<Block> INFUSION_CAULDRON = REGISTRY.register("infusion_cauldron", InfusionCauldronBlock::new);
	public static final DeferredBlock<Block> LARGE_POT = REGISTRY.register("large_pot", LargePotBlock::new);
	/**
	 * Same case as the small pot: the stored id is "ancientchest", and models, loot tables and
	 * lang keys have to use that exact spelling to resolve.
	 */
	public static final DeferredBlock<Block> ANCIENTCHEST = REGISTRY.register("ancientchest", AncientChestBlock::new);
	public static final DeferredBlock<Block> POWERER = REGISTRY.register("powerer", PowererBlock::new);
	/**
	 * The egg blocks for the dwarf roles are split up, with the jeweler egg declared at the end of
	 * the class; lookup goes by name, so their position in this list does not matter.
	 */
	public static final DeferredBlock<Block> DWARF_EGG = REGISTRY.register("dwarf_egg", DwarfEggBlock::new);
	public static final DeferredBlock<Block> INNKEEPER_DWARF_EGG = REGISTRY.register("innkeeper_dwarf_egg", InnkeeperDwarfEggBlock::new);
	public static final DeferredBlock<Block> GUARD_DWARF_EGG = REGISTRY.register("guard_dwarf_egg", GuardDwarfEggBlock::new);
	public static final DeferredBlock<Block> BLACKSMITH_DWARF_EGG = REGISTRY.register("blacksmith_dwarf_egg", BlacksmithDwarfEggBlock::new);
	public static final DeferredBlock<Block> KING_DWARF_EGG = REGISTRY.register("king_dwarf_egg", KingDwarfEggBlock::new);
	public static final DeferredBlock<Block> MOSSTHRIL_BALE = REGISTRY.register("mossthril_bale", MossthrilBaleBlock::new);
	public static final DeferredBlock<Block> BRIDGER = REGISTRY.register("bridger", BridgerBlock::new);
	/**
	 * Registered as a separate block from the bridger above it, so code that places or checks for
	 * it must go through this handle and not through BRIDGER.
	 */
	public static final DeferredBlock<Block> BRIDGER_PROJECTION = REGISTRY.register("bridger_projection", BridgerProjectionBlock::new);
	public static final DeferredBlock<Block> MAGNETIC_RAIL = REGISTRY.register("magnetic_rail", MagneticRailBlock::new);
	public static final DeferredBlock<Block> LUMITE_BLOCK = REGISTRY.register("lumite_block", LumiteBlockBlock::new);
	public static final DeferredBlock<Block> GRAVIALITE_BLOCK = REGISTRY.register("gravialite_block", GravialiteBlockBlock::new);
	public static final DeferredBlock<Block> NITROLITE_BLOCK = REGISTRY.register("nitrolite_block", NitroliteBlockBlock::new);
	public static final DeferredBlock<Block> TEMINITE_BLOCK = REGISTRY.register("teminite_block", TeminiteBlockBlock::new);
	public static final DeferredBlock<Block> SEPARATOR = REGISTRY.register("separator", SeparatorBlock::new);
	public static final DeferredBlock<Block> MOSSTHRIL_CARPET = REGISTRY.register("mossthril_carpet", MossthrilCarpetBlock::new);
	/**
	 * Each lantern colour has its own block class and its own id, so the colours stay separate in
	 * the registry, and a new colour needs both a new class and a new line here.
	 */
	public static final DeferredBlock<Block> WHITE_NYRAL_LANTERN = REGISTRY.register("white_nyral_lantern", WhiteNyralLanternBlock::new);
	public static final DeferredBlock<Block> BLACK_NYRAL_LANTERN = REGISTRY.register("black_nyral_lantern", BlackNyralLanternBlock::new);
	public static final DeferredBlock<Block> PURPLE_NYRAL_LANTERN = REGISTRY.register("purple_nyral_lantern", PurpleNyralLanternBlock::new);
	public static final DeferredBlock<Block> PINK_NYRAL_LANTERN = REGISTRY.register("pink_nyral_lantern", PinkNyralLanternBlock::new);
	public static final DeferredBlock<Block> RED_NYRAL_LANTERN = REGISTRY.register("red_nyral_lantern", RedNyralLanternBlock::new);
	public static final DeferredBlock<Block> ORANGE_NYRAL_LANTERN = REGISTRY.register("orange_nyral_lantern", OrangeNyralLanternBlock::new);
	public static final DeferredBlock<Block> YELLOW_NYRAL_LANTERN = REGISTRY.register("yellow_nyral_lantern", YellowNyralLanternBlock::new);
	public static final DeferredBlock<Block> BLUE_NYRAL_LANTERN = REGISTRY.register("blue_nyral_lantern", BlueNyralLanternBlock::new);
	public static final DeferredBlock<Block> CYAN_NYRAL_LANTERN = REGISTRY.register("cyan_nyral_lantern", CyanNyralLanternBlock::new);
	public static final DeferredBlock<Block> GREEN_NYRAL_LANTERN = REGISTRY.register("green_nyral_lantern", GreenNyralLanternBlock::new);
	/**
	 * Sits after the lanterns yet belongs with the egg entries above; adding it at the end leaves
	 * every earlier id unchanged, since ids come from the name strings and not from declaration
	 * order.
	 */
	public static final DeferredBlock<Block> JEWELER_DWARF_EGG = REGISTRY.register("jeweler_dwarf_egg", JewelerDwarfEggBlock::new);
}
