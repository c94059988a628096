/*
 * Registers three creative-mode inventory tabs under the "dwarfs_tyranny" namespace through one
 * deferred register, so each tab is built only when that register fires rather than when the class
 * loads. Each tab's title, icon and contents come from lambdas, which lets them read item and
 * block holders that are bound later. The tabs are chained with withTabsBefore, giving the order
 * main, gems, deepbrew. Static fields initialize in textual order, so each holder exists before
 * the next tab refers to it, and the trailing static block runs last, passing the gems holder to
 * CreativeSections.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class DwarfsTyrannyModTabs {
	/**
	 * The namespace given here forms the resource location of every tab below, for example
	 * "dwarfs_tyranny:dwarfs_tyranny_gems". The tabs only come into being once this register is
	 * attached to the mod event bus.
	 */
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dwarfs_tyranny");
	/**
	 * The builder sits inside a supplier, so it runs when the register fires. The title is a
	 * translation key, so the shown name comes from the language files. The icon supplier delays
	 * reading MYTHRIL_INGOT until the icon is first drawn, because a holder cannot be resolved
	 * before its registry is bound.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DWARFS_TYRANNY = REGISTRY.register("dwarfs_tyranny",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.dwarfs_tyranny.dwarfs_tyranny")).icon(() -> new ItemStack(DwarfsTyrannyModItems.MYTHRIL_INGOT.get())).displayItems((parameters, tabData) -> {
				// This lambda runs each time the tab's contents are rebuilt, and the order of
				// accept calls is the order players see. Raw materials come first, in ore, nugget,
				// raw, raw block, ingot, block order. Block entries go through asItem() because a
				// tab lists items, not blocks.
				tabData.accept(DwarfsTyrannyModBlocks.MYTHRIL_ORE.get().asItem());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_NUGGET.get());
				tabData.accept(DwarfsTyrannyModItems.RAW_MYTHRIL.get());
				tabData.accept(DwarfsTyrannyModBlocks.MYTHRIL_RAW_BLOCK.get().asItem());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_INGOT.get());
				tabData.accept(DwarfsTyrannyModBlocks.MYTHRIL_BLOCK.get().asItem());
				// Four armour sets follow, each listed helmet, chestplate, leggings, boots, so the
				// sets line up in the grid.
				tabData.accept(DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_HELMET.get());
				tabData.accept(DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_CHESTPLATE.get());
				tabData.accept(DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_LEGGINGS.get());
				tabData.accept(DwarfsTyrannyModItems.RUSTY_DWARF_ARMOR_BOOTS.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_ARMOR_HELMET.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_ARMOR_CHESTPLATE.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_ARMOR_LEGGINGS.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_ARMOR_BOOTS.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_HELMET.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_CHESTPLATE.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_LEGGINGS.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_NETHERITE_ARMOR_BOOTS.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_ARMOR_HELMET.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_ARMOR_CHESTPLATE.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_ARMOR_LEGGINGS.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_ARMOR_BOOTS.get());
				// The mythril tools follow the armour, then the sensor item before the decorative
				// blocks.
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_PICKAXE.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_AXE.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_SWORD.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_SHOVEL.get());
				tabData.accept(DwarfsTyrannyModItems.MYTHRIL_HOE.get());
				tabData.accept(DwarfsTyrannyModItems.GEODE_SENSOR.get());
				tabData.accept(DwarfsTyrannyModBlocks.MOSSTONE.get().asItem());
				tabData.accept(DwarfsTyrannyModItems.MOSSTHRIL.get());
				tabData.accept(DwarfsTyrannyModBlocks.MOSSTHRIL_BALE.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.MOSSTHRIL_CARPET.get().asItem());
				// The ten lantern colours use the same order as the loose nyral gems in the gems
				// tab, so matching entries line up across the two tabs.
				tabData.accept(DwarfsTyrannyModBlocks.WHITE_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.BLACK_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.GREEN_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.CYAN_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.BLUE_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.PINK_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.PURPLE_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.RED_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.ORANGE_NYRAL_LANTERN.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.YELLOW_NYRAL_LANTERN.get().asItem());
				// Furniture, crafting stations and machine blocks follow. Their order here is only
				// the display order and has no effect on behaviour.
				tabData.accept(DwarfsTyrannyModBlocks.COLONY_DRUM.get().asItem());
				tabData.accept(DwarfsTyrannyModItems.ANCIENT_SHARD.get());
				tabData.accept(DwarfsTyrannyModBlocks.SMALLPOT.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.POT.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.LARGE_POT.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.INFUSION_CAULDRON.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.ENGRAVING_TABLE.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.ANCIENTCHEST.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.MAGNETIC_RAIL.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.SEPARATOR.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.BRIDGER.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.POWERER.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.MYTHRIL_PIPE.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.AIR_EXTRACTOR.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.MYTHRIL_FURNACE.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.PROPULSER.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.MYTHRIL_TANK.get().asItem());
				// The two tank items come before the tools that follow them.
				tabData.accept(DwarfsTyrannyModItems.EMPTY_TANK.get());
				tabData.accept(DwarfsTyrannyModItems.GAS_TANK.get());
				tabData.accept(DwarfsTyrannyModItems.FLAMETHROWER.get());
				tabData.accept(DwarfsTyrannyModItems.LIGHTNINGTHROWER.get());
				tabData.accept(DwarfsTyrannyModItems.NAIL_GUN.get());
				tabData.accept(DwarfsTyrannyModItems.GRAPPLE_GUN.get());
				tabData.accept(DwarfsTyrannyModItems.RC_DRILL.get());
				// This bottle is also the only entry and the icon of the deepbrew tab. The same
				// item may appear in more than one tab.
				tabData.accept(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get());
				tabData.accept(DwarfsTyrannyModItems.BROKEN_CROWN.get());
				tabData.accept(DwarfsTyrannyModItems.BROKEN_RUNE.get());
				// The blank rune comes before the nine inscribed runes, with the broken rune ahead
				// of it.
				tabData.accept(DwarfsTyrannyModItems.BLANK_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.COMBAT_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.COLLECT_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.MINE_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.FORGING_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.SORTING_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.MAGNETIC_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.FUEL_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.SMOKER_RUNE.get());
				tabData.accept(DwarfsTyrannyModItems.BLAST_RUNE.get());
				// Spawn eggs close the tab: living dwarves first, then the skeleton variants, then
				// the mole golem. The skeleton list has no jeweler entry.
				tabData.accept(DwarfsTyrannyModItems.DWARF_VILLAGER_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_BLACKSMITH_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_INNKEEPER_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_JEWELER_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_GUARD_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.DWARF_KING_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.SKELETON_DWARF_VILLAGER_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.SKELETON_DWARF_BLACKSMITH_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.SKELETON_DWARF_INNKEEPER_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.SKELETON_DWARF_GUARD_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.SKELETON_DWARF_KING_SPAWN_EGG.get());
				tabData.accept(DwarfsTyrannyModItems.GOLEM_MOLE_SPAWN_EGG.get());
			})

					.build());
	/**
	 * The gems tab uses NITROLITE, which it also lists, as its icon.
	 * withTabsBefore(DWARFS_TYRANNY.getId()) places it after the main tab. The id is known as soon
	 * as register returns, so no registry needs to be bound here. The main tab must be declared
	 * above this line, or its field would still be null.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DWARFS_TYRANNY_GEMS = REGISTRY.register("dwarfs_tyranny_gems",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.dwarfs_tyranny.dwarfs_tyranny_gems")).icon(() -> new ItemStack(DwarfsTyrannyModItems.NITROLITE.get())).displayItems((parameters, tabData) -> {
				// The ore and geode blocks come first. The ten nyral colours follow in the lantern
				// order, then the remaining gems.
				tabData.accept(DwarfsTyrannyModBlocks.GEODE_ORE.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.GEODE.get().asItem());
				tabData.accept(DwarfsTyrannyModItems.WHITE_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.BLACK_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.GREEN_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.CYAN_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.BLUE_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.PINK_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.PURPLE_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.RED_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.ORANGE_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.YELLOW_NYRAL.get());
				tabData.accept(DwarfsTyrannyModItems.CORAZ.get());
				tabData.accept(DwarfsTyrannyModItems.KATARAZ.get());
				tabData.accept(DwarfsTyrannyModItems.RETRAZ.get());
				tabData.accept(DwarfsTyrannyModItems.TONIRAZ.get());
				tabData.accept(DwarfsTyrannyModItems.PARAZ.get());
				tabData.accept(DwarfsTyrannyModItems.FERRAZ.get());
				tabData.accept(DwarfsTyrannyModItems.ELDRAZ.get());
				tabData.accept(DwarfsTyrannyModItems.CACAILLOUXE.get());
				tabData.accept(DwarfsTyrannyModItems.GOLDEN_CACAILLOUXE.get());
				tabData.accept(DwarfsTyrannyModItems.GRAVIALITE.get());
				tabData.accept(DwarfsTyrannyModItems.LUMITE.get());
				tabData.accept(DwarfsTyrannyModItems.NITROLITE.get());
				tabData.accept(DwarfsTyrannyModItems.TEMINITE.get());
				// The four gem blocks repeat the order of their loose forms just above:
				// gravialite, lumite, nitrolite, teminite.
				tabData.accept(DwarfsTyrannyModBlocks.GRAVIALITE_BLOCK.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.LUMITE_BLOCK.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.NITROLITE_BLOCK.get().asItem());
				tabData.accept(DwarfsTyrannyModBlocks.TEMINITE_BLOCK.get().asItem());
			})

					.withTabsBefore(DWARFS_TYRANNY.getId())
					.build());
	/**
	 * The deepbrew tab comes after the gems tab. It refers to DWARFS_TYRANNY_GEMS, so it has to
	 * stay below that field.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DWARFS_TYRANNY_DEEPBREW = REGISTRY.register("dwarfs_tyranny_deepbrew",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.dwarfs_tyranny.dwarfs_tyranny_deepbrew")).icon(() -> new ItemStack(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get())).displayItems((parameters, tabData) -> {
				// This is the tab's whole contents. Adding drinks means adding accept calls here,
				// in the order they should appear.
				tabData.accept(DwarfsTyrannyModItems.DEEPBREW_BOTTLE.get());
			})

					.withTabsBefore(DWARFS_TYRANNY_GEMS.getId())
					.build());

	static {
		// The main tab's gem section copies the gems tab's contents.
		CreativeSections.setGemsFactory(DWARFS_TYRANNY_GEMS);
	}
}
