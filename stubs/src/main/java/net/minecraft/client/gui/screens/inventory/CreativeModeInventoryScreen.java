// Stand-in for the game's class: only what this mod names (its mixin targets it). The creative screen itself is
// not built by the stand-in.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public abstract class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
	private static CreativeModeTab selectedTab;
	private float scrollOffs;

	protected CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	public static class ItemPickerMenu extends AbstractContainerMenu {
		public final NonNullList<ItemStack> items = NonNullList.create();

		public ItemPickerMenu(Player player) {
			super(null, 0);
		}

		@Override
		public ItemStack quickMoveStack(Player player, int index) {
			return ItemStack.EMPTY;
		}

		@Override
		public boolean stillValid(Player player) {
			return true;
		}
	}
}
