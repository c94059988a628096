/*
 * Builds a container menu over the engraving table's item handler and the player's inventory,
 * finding the table from the position sent in the open data. A one-entry data slot carries fusion
 * progress from server to client, where getFusionFrame turns it into an animation frame and
 * getPowerLevel counts filled gem slots. Shift-click routing in quickMoveStack and the checks in
 * stillValid both rely on the fixed slot order the constructor sets up.
 */
package net.mellanex.dwarfstyranny.world.inventory;


import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.mellanex.dwarfstyranny.block.entity.EngravingDisplayBlockEntity;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMenus;

/**
 * Menu of the engraving table. Its five slots are the table's own inventory: 0 to 3 gems and 4
 * the blank rune. The fusion itself runs in EngravingDisplayBlockEntity.serverTick; this menu
 * only shows its progress.
 */
public class EngravingTableGuiMenu extends AbstractContainerMenu {
	/**
	 * The fusion shows as 16 frames, one per 10 of the 160 fusion ticks.
	 */
	public static final int FUSION_FRAMES = 16;
	/**
	 * Used by both the gem slots' placement check and getPowerLevel, so the slots and the power
	 * count agree on what a gem is.
	 */
	private static final TagKey<Item> GEMS = ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems"));
	public final Level world;
	public final Player entity;
	/**
	 * Null when no engraving block entity sits at the sent position; stillValid and the data setup
	 * both test for that.
	 */
	private final EngravingDisplayBlockEntity table;
	/**
	 * Index 0 is the fusion progress in ticks: on the server a live view of the table, on the
	 * client a plain holder that the sync overwrites.
	 */
	private final ContainerData data;

	/**
	 * The open data holds only the table's position.
	 */
	public EngravingTableGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(DwarfsTyrannyModMenus.ENGRAVING_TABLE_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// Each side looks up its own level's block entity at the sent position; a block entity of
		// another type there counts as missing.
		this.table = world.getBlockEntity(extraData.readBlockPos()) instanceof EngravingDisplayBlockEntity found ? found : null;
		// Without the table a detached inventory keeps the layout, and stillValid closes the menu.
		ItemStackHandler inventory = table != null ? table.getInventory() : new ItemStackHandler(5);
		// On the server the progress is read from the table; the client gets it through the sync.
		this.data = table != null && !world.isClientSide ? new ContainerData() {
			@Override
			public int get(int index) {
				// Any index other than 0 yields 0, and getCount is 1, so only the progress is ever
				// synced.
				return index == 0 ? table.progress : 0;
			}

			// Writes are dropped, since the progress is owned by the table.
			@Override
			public void set(int index, int value) {
			}

			@Override
			public int getCount() {
				return 1;
			}
		} : new SimpleContainerData(1);
		// Menu indices are 0-4 for the table, 5-31 for the main inventory and 32-40 for the hotbar.
		// The gems sit around the rune.
		addSlot(createTableSlot(inventory, 0, 80, 8));
		addSlot(createTableSlot(inventory, 1, 50, 35));
		addSlot(createTableSlot(inventory, 2, 110, 35));
		addSlot(createTableSlot(inventory, 3, 80, 62));
		addSlot(createTableSlot(inventory, 4, 80, 35));
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// The index column + (row + 1) * 9 skips hotbar slots 0-8, so row 0, column 0 is
				// inventory slot 9; rows are 18 pixels apart.
				addSlot(new Slot(inv, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inv, column, 8 + column * 18, 142));
		}
		// Registers the progress so that broadcastChanges sends it whenever it changes.
		addDataSlots(data);
	}

	/**
	 * The slot repeats the table's rules, so the client predicts placement the way the server
	 * decides it.
	 */
	private static Slot createTableSlot(ItemStackHandler inventory, int index, int x, int y) {
		// The index is captured from the parameter, so each anonymous slot knows whether it is the
		// rune slot or a gem slot.
		return new SlotItemHandler(inventory, index, x, y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Slot 4 takes only blank runes and slots 0-3 only items in the gems tag, which
				// also limits where quickMoveStack can put items.
				return index == 4 ? stack.is(DwarfsTyrannyModItems.BLANK_RUNE.get()) : stack.is(GEMS);
			}

			@Override
			public int getMaxStackSize() {
				// Both overloads cap the rune slot at 1 so every placement path sees the same
				// limit; gem slots defer to SlotItemHandler.
				return index == 4 ? 1 : super.getMaxStackSize();
			}

			@Override
			public int getMaxStackSize(ItemStack stack) {
				return index == 4 ? 1 : super.getMaxStackSize(stack);
			}
		};
	}

	/**
	 * 0 to FUSION_FRAMES - 1 while fusing, 0 when idle.
	 */
	public int getFusionFrame() {
		// Multiplying before dividing keeps the precision: with FUSION_TICKS at 160, progress 95
		// gives 95 * 16 / 160 = 9, and progress 160 gives 16, which the min clamps to 15.
		return Math.min(FUSION_FRAMES - 1, data.get(0) * FUSION_FRAMES / EngravingDisplayBlockEntity.FUSION_TICKS);
	}

	/**
	 * The number of gem slots holding a gem, 0 to 4.
	 */
	public int getPowerLevel() {
		// Reads the menu's slots 0-3, so on the client it reflects the synced contents; the rune
		// slot never counts.
		int power = 0;
		for (int i = 0; i < 4; i++)
			if (slots.get(i).getItem().is(GEMS))
				power++;
		return power;
	}

	/**
	 * The table fuses on its own tick; this only pushes the current progress to the player.
	 */
	public void tickFusion(ServerPlayer player) {
		// broadcastChanges sends changed slots and the progress data slot to the menu's listeners.
		broadcastChanges();
	}

	/**
	 * The table finishes the fusion itself; this only pushes the result to the player.
	 */
	public void completeFusion(ServerPlayer player) {
		broadcastChanges();
	}

	@Override
	public boolean stillValid(Player player) {
		// The client always answers true, so closing is decided only on the server.
		if (world.isClientSide)
			return true;
		// Closes when the table is broken or replaced, or the player is more than 8 blocks from
		// its centre.
		return table != null && !table.isRemoved() && world.getBlockEntity(table.getBlockPos()) == table
				&& player.distanceToSqr(Vec3.atCenterOf(table.getBlockPos())) <= 64.0D;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		// The bounds check makes an out-of-range index from the client return empty instead of
		// throwing.
		if (index < 0 || index >= slots.size())
			return ItemStack.EMPTY;
		Slot sourceSlot = slots.get(index);
		if (!sourceSlot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stackInSlot = sourceSlot.getItem();
		ItemStack originalStack = stackInSlot.copy();
		// Table slots empty into player slots 5-40, filling from the hotbar end because reverse is
		// true; player items try all five table slots, where mayPlace keeps gems out of the rune
		// slot and runes out of the gem slots.
		if (index < 5) {
			if (!moveItemStackTo(stackInSlot, 5, 41, true))
				return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stackInSlot, 0, 5, false)) {
			// Items the table refuses move between the inventory and the hotbar.
			if (index < 32) {
				if (!moveItemStackTo(stackInSlot, 32, 41, false))
					return ItemStack.EMPTY;
			} else if (!moveItemStackTo(stackInSlot, 5, 32, false)) {
				return ItemStack.EMPTY;
			}
		}
		// A used-up stack is written back as EMPTY through setByPlayer so the slot's hooks run; a
		// partial move, such as 64 gems where only 10 fit, leaves 54 and just marks the slot
		// changed.
		if (stackInSlot.isEmpty()) {
			sourceSlot.setByPlayer(ItemStack.EMPTY);
		} else {
			sourceSlot.setChanged();
		}
		// An unchanged count means nothing moved; returning EMPTY ends the caller's shift-click
		// repeat, which continues while a matching non-empty stack comes back.
		if (stackInSlot.getCount() == originalStack.getCount())
			return ItemStack.EMPTY;
		sourceSlot.onTake(playerIn, stackInSlot);
		return originalStack;
	}
}
