// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: its slots, the synced data slots and the stack carried by the cursor. Clicks move items
 * between slots, the cursor and the player's inventory.
 */
public abstract class AbstractContainerMenu {
	public static final int SLOT_CLICKED_OUTSIDE = -999;

	public final NonNullList<Slot> slots = NonNullList.create();
	private final List<DataSlot> dataSlots = new ArrayList<>();
	private final MenuType<?> menuType;
	public final int containerId;
	private final NonNullList<ItemStack> lastSlots = NonNullList.create();
	private ItemStack carried = ItemStack.EMPTY;
	private ItemStack remoteCarried = ItemStack.EMPTY;
	private int stateId;
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	protected static void checkContainerSize(Container container, int minSize) {
		if (container.getContainerSize() < minSize) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
	}

	protected static void checkContainerDataCount(ContainerData data, int minSize) {
		if (data.getCount() < minSize) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minSize);
	}

	public MenuType<?> getType() {
		if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
		return menuType;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		lastSlots.add(ItemStack.EMPTY);
		return slot;
	}

	protected DataSlot addDataSlot(DataSlot dataSlot) {
		dataSlots.add(dataSlot);
		return dataSlot;
	}

	protected void addDataSlots(ContainerData data) {
		for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public NonNullList<ItemStack> getItems() {
		NonNullList<ItemStack> items = NonNullList.create();
		for (Slot slot : slots) items.add(slot.getItem());
		return items;
	}

	public void setSynchronizer(ContainerSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
		sendAllDataToRemote();
	}

	/** Hands the changed slots, cursor and data values to the synchronizer (the client's copy). */
	public void broadcastChanges() {
		// The game also notifies container listeners and can suppress remote updates, but this
		// stub does neither; here one remembered copy per slot serves as both the last-seen state
		// and the client's state.
		for (int i = 0; i < slots.size(); i++) {
			ItemStack current = slots.get(i).getItem();
			if (!ItemStack.matches(lastSlots.get(i), current)) {
				lastSlots.set(i, current.copy());
				if (synchronizer != null) synchronizer.sendSlotChange(this, i, current.copy());
			}
		}
		if (!ItemStack.matches(remoteCarried, carried)) {
			remoteCarried = carried.copy();
			if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
		}
		for (int i = 0; i < dataSlots.size(); i++) {
			DataSlot dataSlot = dataSlots.get(i);
			if (dataSlot.checkAndClearUpdateFlag() && synchronizer != null) synchronizer.sendDataChange(this, i, dataSlot.get());
		}
	}

	public void broadcastFullState() {
		sendAllDataToRemote();
	}

	public void sendAllDataToRemote() {
		NonNullList<ItemStack> items = NonNullList.create();
		for (int i = 0; i < slots.size(); i++) {
			ItemStack copy = slots.get(i).getItem().copy();
			lastSlots.set(i, copy);
			items.add(copy.copy());
		}
		remoteCarried = carried.copy();
		int[] data = new int[dataSlots.size()];
		for (int i = 0; i < data.length; i++) {
			dataSlots.get(i).checkAndClearUpdateFlag();
			data[i] = dataSlots.get(i).get();
		}
		if (synchronizer != null) synchronizer.sendInitialData(this, items, carried.copy(), data);
	}

	public void setData(int id, int value) {
		dataSlots.get(id).set(value);
	}

	public void setItem(int slot, int stateId, ItemStack stack) {
		getSlot(slot).set(stack);
		this.stateId = stateId;
	}

	/** Takes the server's full state (the client's copy of the menu). */
	public void initializeContents(int stateId, java.util.List<ItemStack> items, ItemStack carried) {
		for (int i = 0; i < items.size() && i < slots.size(); i++) getSlot(i).set(items.get(i));
		this.carried = carried;
		this.stateId = stateId;
	}

	public int getStateId() {
		return stateId;
	}

	public int incrementStateId() {
		stateId = stateId + 1 & 32767;
		return stateId;
	}

	public boolean clickMenuButton(Player player, int id) {
		return false;
	}

	public abstract ItemStack quickMoveStack(Player player, int index);

	public abstract boolean stillValid(Player player);

	public void slotsChanged(Container container) {
		broadcastChanges();
	}

	public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
		return true;
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		this.carried = stack;
	}

	/** Hands the carried stack back to the player when the menu closes. */
	public void removed(Player player) {
		// The game acts only for a server player and puts the stack back with
		// placeItemBackInInventory unless the player is dead or gone; here any player gets it back
		// through add.
		if (!carried.isEmpty()) {
			if (!player.getInventory().add(carried)) player.drop(carried, false);
			carried = ItemStack.EMPTY;
		}
	}

	/** A click as the game's input sends it: pick up/put down, shift-click, hotbar swap, throw, collect all. */
	public void clicked(int slotId, int button, ClickType clickType, Player player) {
		// The game wraps the click in a crash report on any exception and resets drag-splitting
		// state on other click types; this stub does neither.
		switch (clickType) {
			case PICKUP -> pickup(slotId, button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY, player);
			case QUICK_MOVE -> {
				if (slotId < 0) return;
				Slot slot = slots.get(slotId);
				if (!slot.mayPickup(player)) return;
				ItemStack moved = quickMoveStack(player, slotId);
				while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
			}
			case SWAP -> swap(slotId, button, player);
			case THROW -> {
				if (slotId < 0 || !carried.isEmpty()) return;
				Slot slot = slots.get(slotId);
				ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
				if (!thrown.isEmpty()) player.drop(thrown, true);
			}
			case PICKUP_ALL -> {
				// The game acts only if the clicked slot is empty or may not be picked up, and it
				// scans twice, skipping full stacks the first time and going from the end when
				// button is not 0; this stub makes one forward pass.
				if (slotId < 0 || carried.isEmpty()) return;
				for (Slot slot : slots) {
					if (carried.getCount() >= carried.getMaxStackSize()) break;
					if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried) && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)) {
						ItemStack taken = slot.safeTake(slot.getItem().getCount(), carried.getMaxStackSize() - carried.getCount(), player);
						carried.grow(taken.getCount());
					}
				}
			}
			// Stand-in: creative clone and drag-splitting are not driven by the host.
			case CLONE, QUICK_CRAFT -> {
			}
		}
	}

	private void pickup(int slotId, ClickAction action, Player player) {
		if (slotId == SLOT_CLICKED_OUTSIDE) {
			if (!carried.isEmpty()) player.drop(action == ClickAction.PRIMARY ? carried : carried.split(1), true);
			if (action == ClickAction.PRIMARY) carried = ItemStack.EMPTY;
			return;
		}
		if (slotId < 0) return;
		Slot slot = slots.get(slotId);
		ItemStack here = slot.getItem();
		// The carried item acts on the slot first, then the slot's item on the carried one.
		if (carried.getItem().overrideStackedOnOther(carried, slot, action, player)) return;
		if (here.getItem().overrideOtherStackedOnMe(here, carried, slot, action, player, carriedAccess())) return;
		if (here.isEmpty()) {
			if (!carried.isEmpty()) {
				int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
				carried = slot.safeInsert(carried, amount);
			}
		} else if (slot.mayPickup(player)) {
			if (carried.isEmpty()) {
				int amount = action == ClickAction.PRIMARY ? here.getCount() : (here.getCount() + 1) / 2;
				slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
					carried = taken;
					slot.onTake(player, taken);
				});
			} else if (slot.mayPlace(carried)) {
				if (ItemStack.isSameItemSameComponents(here, carried)) {
					int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
					carried = slot.safeInsert(carried, amount);
				} else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
					ItemStack old = here;
					slot.setByPlayer(carried);
					carried = old;
				}
			} else if (ItemStack.isSameItemSameComponents(here, carried)) {
				slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
					carried.grow(taken.getCount());
					slot.onTake(player, taken);
				});
			}
		}
		slot.setChanged();
	}

	private SlotAccess carriedAccess() {
		return new SlotAccess() {
			@Override
			public ItemStack get() {
				return carried;
			}

			@Override
			public boolean set(ItemStack stack) {
				carried = stack;
				return true;
			}
		};
	}

	private void swap(int slotId, int hotbarSlot, Player player) {
		if (slotId < 0) return;
		Slot slot = slots.get(slotId);
		var inventory = player.getInventory();
		ItemStack hotbar = inventory.getItem(hotbarSlot);
		ItemStack here = slot.getItem();
		if (hotbar.isEmpty() && here.isEmpty()) return;
		if (hotbar.isEmpty()) {
			if (slot.mayPickup(player)) {
				inventory.setItem(hotbarSlot, here);
				slot.setByPlayer(ItemStack.EMPTY);
				slot.onTake(player, here);
			}
		} else if (here.isEmpty()) {
			if (slot.mayPlace(hotbar)) {
				int max = slot.getMaxStackSize(hotbar);
				slot.setByPlayer(hotbar.getCount() > max ? hotbar.split(max) : hotbar);
				if (slot.getItem() == hotbar) inventory.setItem(hotbarSlot, ItemStack.EMPTY);
			}
		} else if (slot.mayPickup(player) && slot.mayPlace(hotbar) && hotbar.getCount() <= slot.getMaxStackSize(hotbar)) {
			slot.setByPlayer(hotbar);
			inventory.setItem(hotbarSlot, here);
			slot.onTake(player, here);
		}
	}

	/**
	 * Moves the stack into the slots [start, end): first onto matching stacks, then into empty
	 * slots, backwards when reverse. The stack shrinks by what moved; true if anything moved.
	 */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.isStackable()) {
			for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				ItemStack here = slot.getItem();
				if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
					int max = slot.getMaxStackSize(here);
					int total = here.getCount() + stack.getCount();
					if (total <= max) {
						stack.setCount(0);
						here.setCount(total);
						slot.setChanged();
						moved = true;
					} else if (here.getCount() < max) {
						stack.shrink(max - here.getCount());
						here.setCount(max);
						slot.setChanged();
						moved = true;
					}
				}
			}
		}
		if (!stack.isEmpty()) {
			for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
					int max = slot.getMaxStackSize(stack);
					slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
					slot.setChanged();
					moved = true;
					break;
				}
			}
		}
		return moved;
	}
}
