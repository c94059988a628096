// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A chest-like menu: the container's rows of 9 slots above the player's inventory and hotbar. */
public class ChestMenu extends AbstractContainerMenu {
	private final Container container;
	private final int containerRows;

	public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
		// The game's constructor first calls checkContainerSize to require rows * 9 container
		// slots, but this stub skips that check.
		super(type, containerId);
		this.container = container;
		this.containerRows = rows;
		container.startOpen(playerInventory.player);
		int offset = (rows - 4) * 18;
		for (int row = 0; row < rows; row++)
			for (int column = 0; column < 9; column++) addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + offset));
		for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column, 8 + column * 18, 161 + offset));
	}

	public static ChestMenu threeRows(int containerId, Inventory playerInventory, Container container) {
		return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, container, 3);
	}

	@Override
	public boolean stillValid(Player player) {
		return container.stillValid(player);
	}

	/** Container slots go to the player's inventory (from the end), the player's slots into the container. */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		int containerEnd = containerRows * 9;
		if (index < containerEnd) {
			if (!moveItemStackTo(stack, containerEnd, slots.size(), true)) return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, 0, containerEnd, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
		else slot.setChanged();
		return original;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		container.stopOpen(player);
	}

	public Container getContainer() {
		return container;
	}

	public int getRowCount() {
		return containerRows;
	}
}
