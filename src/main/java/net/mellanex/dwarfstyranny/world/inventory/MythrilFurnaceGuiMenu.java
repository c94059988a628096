/*
 * Wraps a three-slot container and a three-value data array, together with the player's inventory,
 * in a furnace menu. The client constructor builds empty local copies that the sync fills, while
 * the server passes the real container and data; gasRatio and progressRatio turn the synced values
 * into fractions from 0 to 1 for drawing. startOpen and stopOpen bracket the menu's life on the
 * container, and quickMoveStack routes runes and other items by the fixed slot order.
 */
package net.mellanex.dwarfstyranny.world.inventory;


import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.block.entity.MythrilFurnaceBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMenus;

/**
 * Menu of the mythril furnace: slot 0 the rune, 1 the input and 2 the output. The data holds the
 * stored gas units (0 to 4000), the progress and the duration of the current item.
 */
public class MythrilFurnaceGuiMenu extends AbstractContainerMenu {
	/**
	 * gasRatio reaches 1 at this many units.
	 */
	private static final int GAS_CAPACITY = 4000;
	private final Container container;
	private final ContainerData data;

	/**
	 * Client side. The furnace is opened as a plain menu provider, so no extra data is read; the
	 * slots and the data are filled by the menu sync.
	 */
	public MythrilFurnaceGuiMenu(int syncId, Inventory inv, FriendlyByteBuf extraData) {
		this(syncId, inv, new SimpleContainer(3), new SimpleContainerData(3));
	}

	public MythrilFurnaceGuiMenu(int syncId, Inventory inv, Container container, ContainerData data) {
		super(DwarfsTyrannyModMenus.MYTHRIL_FURNACE_GUI.get(), syncId);
		this.container = container;
		this.data = data;
		// Called once per menu; removed calls stopOpen to pair with it.
		container.startOpen(inv.player);
		// Menu indices are 0-2 for the furnace, 3-29 for the main inventory and 30-38 for the
		// hotbar. quickMoveStack depends on this layout.
		addSlot(new Slot(container, 0, 56, 18) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Uses the furnace's own rune check, which quickMoveStack uses too, so clicks and
				// shift-clicks accept the same runes.
				return MythrilFurnaceBlockEntity.isRune(stack);
			}

			@Override
			public void setByPlayer(ItemStack newStack, ItemStack oldStack) {
				super.setByPlayer(newStack, oldStack);
				// Placing a rune counts toward the rune advancements.
				if (!newStack.isEmpty())
					ModAdvancements.rune(inv.player, newStack, "furnace");
			}
		});
		// The input slot has no placement rule of its own.
		addSlot(new Slot(container, 1, 56, 40));
		addSlot(new Slot(container, 2, 112, 40) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// The output is only ever taken, never placed, whether by click or by shift-click.
				return false;
			}

			/**
			 * Taking the output, by click or by shift-click, pays out the experience of the items
			 * smelted so far, as a vanilla furnace's result slot does.
			 */
			@Override
			public void onTake(Player player, ItemStack stack) {
				// The super call runs first; the instanceof checks skip the award on the client
				// and for any container that is not the furnace block entity, such as the client's
				// SimpleContainer.
				super.onTake(player, stack);
				if (player instanceof ServerPlayer serverPlayer && container instanceof MythrilFurnaceBlockEntity furnace)
					furnace.awardExperience(serverPlayer);
			}
		});
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Rows start at y 108 and the hotbar sits at 166, lower than in the other menus,
				// with the same 18-pixel pitch.
				addSlot(new Slot(inv, column + (row + 1) * 9, 8 + column * 18, 108 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inv, column, 8 + column * 18, 166));
		}
		// Syncs all three values: index 0 gas, 1 progress and 2 duration, as the getters below
		// read them.
		addDataSlots(data);
	}

	public int gasUnits() {
		// Raw units from data index 0, neither clamped nor scaled.
		return data.get(0);
	}

	public float gasRatio() {
		// For example 1000 units give 0.25; a value above 4000 would give more than 1.
		return gasUnits() / (float) GAS_CAPACITY;
	}

	/**
	 * 0 while nothing is smelting; a duration of 0 counts as no progress.
	 */
	public float progressRatio() {
		// For example progress 50 of duration 200 gives 0.25, and progress past the duration
		// clamps to 1.
		int duration = data.get(2);
		return duration <= 0 ? 0.0F : Mth.clamp(data.get(1) / (float) duration, 0.0F, 1.0F);
	}

	@Override
	public boolean stillValid(Player player) {
		// Delegates entirely, so on the client the SimpleContainer's own check applies.
		return container.stillValid(player);
	}

	@Override
	public void removed(Player player) {
		// Pairs with the startOpen in the constructor.
		super.removed(player);
		container.stopOpen(player);
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		if (index < 0 || index >= slots.size())
			return ItemStack.EMPTY;
		Slot sourceSlot = slots.get(index);
		if (!sourceSlot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stackInSlot = sourceSlot.getItem();
		ItemStack originalStack = stackInSlot.copy();
		// A rune from the player side that fits neither the rune slot nor the input returns empty
		// at once, with no fallback move between the inventory and the hotbar.
		if (index < 3) {
			// Furnace slots empty into the player's inventory, hotbar first from the end.
			if (!moveItemStackTo(stackInSlot, 3, 39, true))
				return ItemStack.EMPTY;
		} else if (MythrilFurnaceBlockEntity.isRune(stackInSlot)) {
			// Runes go to the rune slot, or into the input when the rune slot is taken.
			if (!moveItemStackTo(stackInSlot, 0, 2, false))
				return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stackInSlot, 1, 2, false)) {
			// Anything else goes to the input, or between the inventory and the hotbar when the
			// input is full.
			if (index < 30) {
				// 30 is the first hotbar slot: main inventory 3-29 moves to 30-38, and the hotbar
				// moves to 3-29.
				if (!moveItemStackTo(stackInSlot, 30, 39, false))
					return ItemStack.EMPTY;
			} else if (!moveItemStackTo(stackInSlot, 3, 30, false)) {
				return ItemStack.EMPTY;
			}
		}
		// Setting EMPTY through setByPlayer reaches the rune slot's override, whose isEmpty check
		// keeps this from counting as a placed rune.
		if (stackInSlot.isEmpty()) {
			sourceSlot.setByPlayer(ItemStack.EMPTY);
		} else {
			sourceSlot.setChanged();
		}
		// An unchanged count means nothing moved, and EMPTY ends the caller's shift-click repeat.
		if (stackInSlot.getCount() == originalStack.getCount())
			return ItemStack.EMPTY;
		sourceSlot.onTake(playerIn, stackInSlot);
		return originalStack;
	}
}
