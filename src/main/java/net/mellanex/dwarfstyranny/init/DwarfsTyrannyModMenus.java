/*
 * Registers the mod's five menu types on a menu register under the "dwarfs_tyranny" namespace, and
 * defines MenuAccessor, a map-based view of a menu's state. The screen registration reads these
 * holders, so the register must already have run when screens are bound.
 */
package net.mellanex.dwarfstyranny.init;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.world.inventory.EngravingTableGuiMenu;
import net.mellanex.dwarfstyranny.world.inventory.GolemMoleGuiMenu;
import net.mellanex.dwarfstyranny.world.inventory.MythrilFurnaceGuiMenu;
import net.mellanex.dwarfstyranny.world.inventory.QuestGuiMenu;
import net.mellanex.dwarfstyranny.world.inventory.ShopGuiMenu;

/**
 * Menu types of the mod. Each is built with IMenuTypeExtension, so the client menu is made from
 * the extra data the server wrote when it opened the menu. The pet rock menu has its own type in
 * PetRockRegistry.
 */
public class DwarfsTyrannyModMenus {
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "dwarfs_tyranny");
	/**
	 * The constructor reference passed to IMenuTypeExtension.create must accept the window id, the
	 * player inventory and the extra-data buffer. For example, ShopGuiMenu::new is called that way
	 * to build the client-side copy of the menu.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<ShopGuiMenu>> SHOPGUI = REGISTRY.register("shopgui", () -> IMenuTypeExtension.create(ShopGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<QuestGuiMenu>> QUEST_GUI = REGISTRY.register("quest_gui", () -> IMenuTypeExtension.create(QuestGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<GolemMoleGuiMenu>> GOLEM_MOLE_GUI = REGISTRY.register("golem_mole_gui", () -> IMenuTypeExtension.create(GolemMoleGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<MythrilFurnaceGuiMenu>> MYTHRIL_FURNACE_GUI = REGISTRY.register("mythril_furnace_gui",
			() -> IMenuTypeExtension.create(MythrilFurnaceGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<EngravingTableGuiMenu>> ENGRAVING_TABLE_GUI = REGISTRY.register("engraving_table_gui",
			() -> IMenuTypeExtension.create(EngravingTableGuiMenu::new));

	/**
	 * Implemented by ShopGuiMenu: named widget state and the menu's own slots by index.
	 */
	public interface MenuAccessor {
		/**
		 * The keys are widget names chosen by the menu. The values are untyped, so whoever reads
		 * them must cast them to the type it expects.
		 */
		Map<String, Object> getMenuState();

		/**
		 * Each slot is keyed by its index within the menu.
		 */
		Map<Integer, Slot> getSlots();
	}
}
