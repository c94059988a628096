/*
 * Holds a pot's items as a fixed-size container with no menu of its own, which automation can fill
 * and empty from any side. A subclass passes the slot count, and that count sizes both the slot
 * index array handed to every face and the item list. Saving and loading go through the inherited
 * loot-table helpers. While a loot table is still pending, only its reference is stored, and the
 * slots are written or read only once it has been rolled.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Contents of a pot: one slot per size step (small 1, pot 2, large 3). A loot table, if set, is
 * rolled the first time the pot is used or emptied. Every face reaches every slot.
 */
public abstract class AbstractPotBlockEntity extends RandomizableContainerBlockEntity implements WorldlyContainer {
	private final int[] slots;
	private NonNullList<ItemStack> items;

	protected AbstractPotBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
		super(type, pos, state);
		// This array is built once and returned as it is by getSlotsForFace for every side; for
		// slots = 3 it is {0, 1, 2}.
		this.slots = IntStream.range(0, slots).toArray();
		this.items = NonNullList.withSize(slots, ItemStack.EMPTY);
	}

	@Override
	public int getContainerSize() {
		return slots.length;
	}

	@Override
	protected NonNullList<ItemStack> getItems() {
		return items;
	}

	@Override
	protected void setItems(NonNullList<ItemStack> items) {
		this.items = items;
	}

	@Override
	protected Component getDefaultName() {
		return getBlockState().getBlock().getName();
	}

	/**
	 * Pots have no screen.
	 */
	@Override
	protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
		return null;
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		return slots;
	}

	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
		return true;
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return true;
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// An unrolled loot table is saved instead of the (still empty) slots.
		if (!trySaveLootTable(tag)) ContainerHelper.saveAllItems(tag, items, registries);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Starts from a fresh empty list so that slots absent from the tag end up empty instead of
		// keeping the items they held before the load.
		items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
		if (!tryLoadLootTable(tag)) ContainerHelper.loadAllItems(tag, items, registries);
	}
}
