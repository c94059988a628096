// Stand-in for the game's class: only what this mod names (its mixin targets it); the creative screen itself is not built.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
	protected CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	public abstract static class ItemPickerMenu extends AbstractContainerMenu {
		public final NonNullList<ItemStack> items = NonNullList.create();

		/**
		 * Unlike the game's, takes no player and adds no slots.
		 */
		ItemPickerMenu() {
			super(null, 0);
		}
	}
}
