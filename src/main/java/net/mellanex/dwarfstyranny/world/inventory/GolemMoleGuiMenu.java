/*
 * Builds a menu over a golem mole's combined item handler and the player's inventory, finding the
 * golem by the entity id sent in the open data. Only the first 13 handler slots are shown: a
 * one-item rune slot limited by isRune, and twelve storage slots. stillValid ties the menu to the
 * golem's owner and distance, retrying the lookup through getBoundEntity, and quickMoveStack
 * routes shift-clicks by the fixed slot order.
 */
package net.mellanex.dwarfstyranny.world.inventory;


import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.entity.GolemMoleEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMenus;

/**
 * Inventory of a golem mole: slot 0 holds the rune that picks its work, slots 1 to 12 its storage.
 * The golem's hands and armour, which follow in its combined inventory, are not shown.
 */
public class GolemMoleGuiMenu extends AbstractContainerMenu {
	/**
	 * Number of handler slots added and the boundary between golem and player slots in
	 * quickMoveStack; it also sizes the detached handler.
	 */
	private static final int GOLEM_SLOTS = 13;
	private final Level world;
	/**
	 * Kept so the golem can be looked up again when the first lookup fails.
	 */
	private final int boundEntityId;
	private Entity boundEntity;

	/**
	 * Data layout, written by GolemMoleEntity.writeMenuData: position, a zero byte, the golem's
	 * entity id.
	 */
	public GolemMoleGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(DwarfsTyrannyModMenus.GOLEM_MOLE_GUI.get(), id);
		this.world = inv.player.level();
		// The position and the byte are read only to reach the id, but they must still be consumed
		// in the writer's order.
		extraData.readBlockPos();
		extraData.readByte();
		this.boundEntityId = extraData.readVarInt();
		// Null on the client if the golem is not loaded yet; the handler chosen below is then the
		// detached one for the menu's whole life, even if getBoundEntity later finds the golem.
		this.boundEntity = world.getEntity(boundEntityId);
		// Without the golem a detached inventory keeps the layout, and stillValid closes the menu.
		IItemHandler inventory = boundEntity instanceof GolemMoleEntity golem ? golem.getCombinedInventory() : new ItemStackHandler(GOLEM_SLOTS);
		// Menu indices are 0 for the rune, 1-12 for storage, 13-39 for the main inventory and
		// 40-48 for the hotbar. quickMoveStack depends on this layout.
		addSlot(new SlotItemHandler(inventory, 0, 26, 26) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return isRune(stack);
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(ItemStack stack) {
				return 1;
			}

			@Override
			public void setByPlayer(ItemStack newStack, ItemStack oldStack) {
				// The super call runs first, so the slot holds the new stack before the
				// advancement check; clearing with EMPTY, as quickMoveStack does, skips the
				// advancement.
				super.setByPlayer(newStack, oldStack);
				// Placing a rune counts toward the rune advancements.
				if (!newStack.isEmpty())
					ModAdvancements.rune(inv.player, newStack, "golem");
			}
		});
		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 6; column++) {
				// Row 1, column 5 gives 1 + 5 + 6 = 12, the last storage slot, so slots 1-12 fill
				// two rows of six.
				int index = 1 + column + row * 6;
				addSlot(new SlotItemHandler(inventory, index, 62 + column * 18, 17 + row * 18));
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Same index scheme as the other menus: row 0, column 0 is player inventory slot
				// 9, and the hotbar below takes 0-8.
				addSlot(new Slot(inv, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inv, column, 8 + column * 18, 142));
		}
	}

	/**
	 * The three working runes, and the broken rune a worn one turns into.
	 */
	private static boolean isRune(ItemStack stack) {
		// Shared by the rune slot and quickMoveStack, so shift-clicks aim at slot 0 only with
		// items that slot accepts.
		return stack.is(DwarfsTyrannyModItems.COMBAT_RUNE.get()) || stack.is(DwarfsTyrannyModItems.MINE_RUNE.get())
				|| stack.is(DwarfsTyrannyModItems.COLLECT_RUNE.get()) || stack.is(DwarfsTyrannyModItems.BROKEN_RUNE.get());
	}

	/**
	 * The golem may not have been loaded on the client when the menu was made.
	 */
	private Entity getBoundEntity() {
		// Caches the first non-null result; while the lookup returns null, every call tries again.
		if (boundEntity == null)
			boundEntity = world.getEntity(boundEntityId);
		return boundEntity;
	}

	@Override
	public boolean stillValid(Player player) {
		// Ownership and distance are checked only on the server, where the menu's fate is decided.
		if (world.isClientSide)
			return true;
		// Only the owner may keep it open, while the golem lives in the same level within 8
		// blocks (64 squared).
		return getBoundEntity() instanceof GolemMoleEntity golem && golem.isAlive() && golem.isOwner(player)
				&& golem.level() == player.level() && player.distanceToSqr(golem) <= 64.0D;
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
		// Golem slots, rune included, empty into every player slot from the hotbar end; from the
		// player side, a rune tries slots 0-12 with slot 0 first, and anything else tries 1-12, so
		// it never reaches the rune slot.
		if (index < GOLEM_SLOTS) {
			if (!moveItemStackTo(stackInSlot, GOLEM_SLOTS, slots.size(), true))
				return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stackInSlot, isRune(stackInSlot) ? 0 : 1, GOLEM_SLOTS, false)) {
			// When the golem has no room, items move between the inventory and the hotbar.
			if (index < GOLEM_SLOTS + 27) {
				// GOLEM_SLOTS + 27 is 40, the first hotbar slot: main inventory 13-39 moves to
				// 40-48, and the hotbar moves to 13-39.
				if (!moveItemStackTo(stackInSlot, GOLEM_SLOTS + 27, slots.size(), false))
					return ItemStack.EMPTY;
			} else if (!moveItemStackTo(stackInSlot, GOLEM_SLOTS, GOLEM_SLOTS + 27, false)) {
				return ItemStack.EMPTY;
			}
		}
		// Setting EMPTY through setByPlayer lets the rune slot's override run, and its isEmpty
		// check keeps this from counting as placing a rune.
		if (stackInSlot.isEmpty()) {
			sourceSlot.setByPlayer(ItemStack.EMPTY);
		} else {
			sourceSlot.setChanged();
		}
		// Nothing moved when the count is unchanged; EMPTY stops the caller from repeating the
		// shift-click.
		if (stackInSlot.getCount() == originalStack.getCount())
			return ItemStack.EMPTY;
		sourceSlot.onTake(playerIn, stackInSlot);
		return originalStack;
	}
}
