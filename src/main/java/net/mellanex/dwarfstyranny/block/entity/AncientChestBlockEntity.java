/*
 * Keeps the 27 item slots, an optional single rune and the lid's animation state, and opens a
 * standard three-row chest menu. On the server, startOpen and stopOpen count viewers and play the
 * sound for the first opener and the last closer. They broadcast the count as a block event, and
 * triggerEvent copies it into openers on the client, where clientTick eases the openness. The lid
 * angle and the rune reach clients through the update tag, which is sent whenever sync runs; slot
 * contents stay on the server and in the save.
 */
package net.mellanex.dwarfstyranny.block.entity;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

/**
 * A 27-slot chest whose lid slides sideways, away from whoever opened it. It can also hold one
 * chest rune, kept apart from the slots and shown floating above the chest.
 */
public class AncientChestBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
	/**
	 * insertRune accepts only items in this tag.
	 */
	public static final TagKey<Item> RUNES = ItemTags.create(ResourceLocation.parse("dwarfs_tyranny:chest_runes"));
	private static final int SIZE = 27;
	/**
	 * Every face shares this array, so any side can insert into and extract from all 27 slots.
	 */
	private static final int[] SLOTS = IntStream.range(0, SIZE).toArray();
	/**
	 * Block event id carrying the number of players that have the chest open.
	 */
	private static final int EVENT_OPENERS = 1;

	private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
	private ItemStack rune = ItemStack.EMPTY;
	/**
	 * World-space direction the lid slides in, in radians: 0 is east (+X), π/2 south (+Z).
	 */
	private float pushAngle;
	/**
	 * Number of players viewing the chest. The server counts it through open and close, and
	 * clients receive it through the block event.
	 */
	private int openers;
	/**
	 * Lid progress from 0 (shut) to 1 (open). previousOpenness keeps last tick's value so that
	 * rendering can interpolate between ticks.
	 */
	private float openness;
	private float previousOpenness;

	public AncientChestBlockEntity(BlockPos pos, BlockState state) {
		super(DwarfsTyrannyModBlockEntities.ANCIENTCHEST.get(), pos, state);
	}

	public static boolean isRune(ItemStack stack) {
		return stack.is(RUNES);
	}

	public ItemStack getRuneStack() {
		return rune;
	}

	/**
	 * Stores one item of the stack; the caller takes it from the stack.
	 */
	public boolean insertRune(ItemStack stack) {
		// Refuses when a rune is already held or the stack is outside the rune tag; in that case
		// the caller's stack is left as it was.
		if (!rune.isEmpty() || !isRune(stack)) return false;
		// A one-item copy, so later changes to the caller's stack never reach the stored rune.
		rune = stack.copyWithCount(1);
		sync();
		return true;
	}

	public ItemStack takeRune() {
		// Returns the held stack, which is empty when there was no rune, and leaves the slot
		// empty.
		ItemStack taken = rune;
		rune = ItemStack.EMPTY;
		sync();
		return taken;
	}

	public float getOpenness(float partialTick) {
		return Mth.lerp(partialTick, previousOpenness, openness);
	}

	public float getPushAngle() {
		return pushAngle;
	}

	/**
	 * The lid opens over 10 ticks and closes the same way.
	 */
	public static void clientTick(Level level, BlockPos pos, BlockState state, AncientChestBlockEntity chest) {
		chest.previousOpenness = chest.openness;
		// Moves 0.1 per tick and is clamped to [0, 1]. From shut with one viewer it reaches 1
		// after ten ticks, then stays there until the count drops to zero.
		chest.openness = Mth.clamp(chest.openness + (chest.openers > 0 ? 0.1F : -0.1F), 0.0F, 1.0F);
	}

	@Override
	public void startOpen(Player player) {
		if (remove || player.isSpectator() || level == null || level.isClientSide) return;
		// The post-increment compares the count from before this player, so only the step up from
		// zero viewers picks an angle, plays the sound and syncs. For example, a player due west
		// of the centre gives atan2(0, positive dx) = 0, so the lid slides east, away from them.
		if (openers++ == 0) {
			// The first opener decides the direction: the lid slides away from them.
			pushAngle = (float) Math.atan2(worldPosition.getZ() + 0.5D - player.getZ(), worldPosition.getX() + 0.5D - player.getX());
			playSound();
			sync();
		}
		// Sent on every open, not only the first, so clients always hold the current count.
		level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPENERS, openers);
	}

	@Override
	public void stopOpen(Player player) {
		if (remove || player.isSpectator() || level == null || level.isClientSide) return;
		// Floored at zero so that a close without a matching open cannot make the count negative.
		openers = Math.max(0, openers - 1);
		if (openers == 0) playSound();
		level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPENERS, openers);
	}

	private void playSound() {
		level.playSound(null, worldPosition, DwarfsTyrannyModSounds.ANCIENT_CHEST.get(), SoundSource.BLOCKS, 0.5F,
				level.random.nextFloat() * 0.1F + 0.9F);
	}

	@Override
	public boolean triggerEvent(int id, int param) {
		if (id == EVENT_OPENERS) {
			openers = param;
			return true;
		}
		return super.triggerEvent(id, param);
	}

	private void sync() {
		setChanged();
		// Only the server pushes the update; the packet carries the rune and angle from
		// getUpdateTag.
		if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	@Override
	public int getContainerSize() {
		return SIZE;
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
		return Component.translatable("block.dwarfs_tyranny.ancientchest");
	}

	@Override
	protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
		return ChestMenu.threeRows(containerId, inventory, this);
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		return SLOTS;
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
		ContainerHelper.saveAllItems(tag, items, registries);
		// The Rune key is left out when the rune is empty. Loading reads it with parseOptional,
		// which gives an empty stack for a missing or empty compound.
		if (!rune.isEmpty()) tag.put("Rune", rune.save(registries));
		tag.putFloat("PushAngle", pushAngle);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Reset first so that slots missing from the tag come back empty.
		items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(tag, items, registries);
		rune = ItemStack.parseOptional(registries, tag.getCompound("Rune"));
		pushAngle = tag.getFloat("PushAngle");
	}

	/**
	 * Clients get the rune and the push direction, not the slots.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		if (!rune.isEmpty()) tag.put("Rune", rune.save(registries));
		tag.putFloat("PushAngle", pushAngle);
		return tag;
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
