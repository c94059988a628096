/*
 * Runs an engraving table with four gem slots and one rune slot. While every gem slot holds a gem
 * and slot 4 holds a blank rune, the server counts progress each tick; after FUSION_TICKS it takes
 * one of each gem and replaces the rune with a random item from the runes tag. Inventory changes
 * reset progress once fusing becomes impossible and mark the visual dirty, and serverTick then
 * sends a one-per-slot display copy to clients. The changingInventory flag keeps multi-slot edits
 * from running inventoryChanged once per slot.
 */
package net.mellanex.dwarfstyranny.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

public class EngravingDisplayBlockEntity extends BlockEntity {
	public static final int FUSION_TICKS = 160;
	private static final TagKey<Item> GEMS = ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:gems"));
	private static final TagKey<Item> RUNES = ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:runes"));

	/**
	 * Copies of each slot with count 1, in inventory order, rebuilt on every sync and on load.
	 */
	public final ItemStack[] display = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
	public int progress;
	public long updated;
	/**
	 * Game tick of the last finished fusion, or -100 when none is recorded.
	 */
	public long completed = -100;
	/**
	 * Set while this class edits several slots itself, so onContentsChanged does not react to each
	 * slot; the editing method decides afterwards whether to call inventoryChanged.
	 */
	private boolean changingInventory;
	/**
	 * Starts true so the first server tick sends the contents to clients.
	 */
	private boolean dirtyVisual = true;

	private final ItemStackHandler inventory = new ItemStackHandler(5) {
		@Override
		public int getSlotLimit(int slot) {
			// Slot 4 holds a single rune; slots 0 to 3 take up to 64 gems.
			return slot == 4 ? 1 : 64;
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return slot == 4 ? stack.is(DwarfsTyrannyModItems.BLANK_RUNE.get()) : stack.is(GEMS);
		}

		@Override
		protected void onContentsChanged(int slot) {
			if (!changingInventory) inventoryChanged();
		}
	};

	public EngravingDisplayBlockEntity(BlockPos pos, BlockState blockState) {
		super(DwarfsTyrannyModBlockEntities.ENGRAVING_DISPLAY.get(), pos, blockState);
	}

	public ItemStackHandler getInventory() {
		return inventory;
	}

	public void inventoryChanged() {
		// Only the server resets progress.
		if (level != null && level.isClientSide) return;
		// Removing any ingredient resets progress to zero, so fusion starts over when it is
		// restored.
		if (!canFuse()) progress = 0;
		setChanged();
		dirtyVisual = true;
	}

	private boolean canFuse() {
		if (!inventory.getStackInSlot(4).is(DwarfsTyrannyModItems.BLANK_RUNE.get())) return false;
		for (int i = 0; i < 4; i++) if (!inventory.getStackInSlot(i).is(GEMS)) return false;
		return true;
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, EngravingDisplayBlockEntity table) {
		if (table.canFuse()) {
			if (table.progress < FUSION_TICKS) {
				// The engraving sound starts 24 ticks before the end, at progress 136.
				if (table.progress == FUSION_TICKS - 24) {
					level.playSound(null, pos, DwarfsTyrannyModSounds.RUNE_ENGRAVING.get(), SoundSource.BLOCKS, 1, 1);
				}
				// Progress reaches 160 on one tick and fusion finishes on the next, so a full
				// fusion needs 161 ticks of valid contents.
				table.progress++;
				table.setChanged();
			} else {
				table.finishFusion();
			}
		} else if (table.progress != 0) {
			table.progress = 0;
			table.setChanged();
			table.dirtyVisual = true;
		}
		// Syncs on any change, and also every 4th game tick during fusion so clients see progress
		// advance.
		if (table.dirtyVisual || table.progress > 0 && level.getGameTime() % 4 == 0) table.sync();
	}

	private void finishFusion() {
		if (level == null || level.isClientSide || !canFuse()) return;
		// If the runes tag is missing or empty, nothing is consumed and progress stays at the
		// limit, so the attempt repeats every tick.
		var selected = BuiltInRegistries.ITEM.getTag(RUNES)
				.flatMap(tag -> tag.getRandomElement(level.random));
		if (selected.isEmpty()) return;
		var result = new ItemStack(selected.get().value());
		if (result.isEmpty()) return;
		// The flag batches the edits, so inventoryChanged runs once at the end, after progress and
		// the completion tick are set.
		changingInventory = true;
		try {
			// Takes one gem from each gem slot, then overwrites the blank rune with the result.
			for (int i = 0; i < 4; i++) inventory.extractItem(i, 1, false);
			inventory.setStackInSlot(4, result);
		} finally {
			changingInventory = false;
		}
		progress = 0;
		completed = level.getGameTime();
		// The advancement is granted only when the persistent data holds an owner UUID.
		if (getPersistentData().hasUUID(ModAdvancements.OWNER)) {
			ModAdvancements.machine(level, worldPosition, "leave_your_mark");
		}
		level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.9f, 0.75f);
		level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.85f, 1.25f);
		// The rune slot no longer holds a blank rune, so canFuse fails and progress stays 0 until
		// a blank rune is placed again.
		inventoryChanged();
	}

	public void dropContents() {
		if (level == null || level.isClientSide) return;
		changingInventory = true;
		try {
			// Each slot is emptied before its stack is dropped, so the dropped items do not also
			// stay in the inventory.
			for (int i = 0; i < 5; i++) {
				final var stack = inventory.getStackInSlot(i);
				inventory.setStackInSlot(i, ItemStack.EMPTY);
				Block.popResource(level, worldPosition, stack);
			}
		} finally {
			changingInventory = false;
		}
		inventoryChanged();
	}

	private void sync() {
		if (level == null || level.isClientSide) return;
		dirtyVisual = false;
		// Records the send tick, which getUpdateTag passes to clients as Updated.
		updated = level.getGameTime();
		refreshDisplay();
		level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	private void refreshDisplay() {
		for (int i = 0; i < 5; i++) display[i] = inventory.getStackInSlot(i).copyWithCount(1);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("Inventory", inventory.serializeNBT(registries));
		tag.putInt("Progress", progress);
		// The duration is saved so that loading under a different FUSION_TICKS can rescale the
		// progress.
		tag.putInt("FusionDuration", FUSION_TICKS);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		var tag = saveWithoutMetadata(registries);
		// Without a level, the last recorded tick is sent instead of the current one.
		tag.putLong("Updated", level == null ? updated : level.getGameTime());
		tag.putLong("Completed", completed);
		return tag;
	}

	@Override
	public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		changingInventory = true;
		try {
			if (tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
			else for (int i = 0; i < 5; i++) inventory.setStackInSlot(i, ItemStack.EMPTY);
		} finally {
			changingInventory = false;
		}
		// Rescale progress saved under a different fusion duration.
		int savedDuration = tag.contains("FusionDuration") ? Math.max(1, tag.getInt("FusionDuration")) : 52;
		progress = (int) Math.round(Math.clamp((double) tag.getInt("Progress") / savedDuration, 0, 1) * FUSION_TICKS);
		// Updated and Completed arrive only through the update tag, because saveAdditional does
		// not write them.
		updated = tag.getLong("Updated");
		completed = tag.contains("Completed") ? tag.getLong("Completed") : -100;
		// The dirty flag makes the server resend after loading, while the display is rebuilt here
		// directly so clients show the new contents at once.
		dirtyVisual = true;
		refreshDisplay();
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
