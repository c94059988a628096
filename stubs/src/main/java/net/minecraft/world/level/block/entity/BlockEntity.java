// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class BlockEntity extends AttachmentHolder {
	private final BlockEntityType<?> type;
	protected Level level;
	protected final BlockPos worldPosition;
	protected boolean remove;
	private BlockState blockState;
	private CompoundTag customPersistentData;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = blockState;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
		loadAdditional(tag, registries);
		if (tag.contains("NeoForgeData", 10)) customPersistentData = tag.getCompound("NeoForgeData");
		if (tag.contains(ATTACHMENTS_NBT_KEY, 10)) deserializeAttachments(registries, tag.getCompound(ATTACHMENTS_NBT_KEY));
	}

	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
	}

	/** Saves the block entity's own data, persistent data and attachments (components stay in memory). */
	public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		saveAdditional(tag, registries);
		if (customPersistentData != null) tag.put("NeoForgeData", customPersistentData.copy());
		CompoundTag attachments = serializeAttachments(registries);
		if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
		return tag;
	}

	public final CompoundTag saveWithId(HolderLookup.Provider registries) {
		CompoundTag tag = saveWithoutMetadata(registries);
		tag.putString("id", BlockEntityType.getKey(type).toString());
		return tag;
	}

	public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
		CompoundTag tag = saveWithId(registries);
		tag.putInt("x", worldPosition.getX());
		tag.putInt("y", worldPosition.getY());
		tag.putInt("z", worldPosition.getZ());
		return tag;
	}

	/** Nothing to do here: the level keeps no disk copy to mark, and no comparator reads the change. */
	public void setChanged() {
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	public void setBlockState(BlockState blockState) {
		this.blockState = blockState;
	}

	/** The mod's overrides build the packet; no one asks for it here. */
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return null;
	}

	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return new CompoundTag();
	}

	public boolean isRemoved() {
		return remove;
	}

	public void setRemoved() {
		remove = true;
	}

	public void clearRemoved() {
		remove = false;
	}

	/** Called when the block entity is added to a level. */
	public void onLoad() {
	}

	public boolean triggerEvent(int id, int param) {
		return false;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public CompoundTag getPersistentData() {
		if (customPersistentData == null) customPersistentData = new CompoundTag();
		return customPersistentData;
	}

	protected void applyImplicitComponents(DataComponentInput input) {
	}

	public final void applyComponentsFromItemStack(ItemStack stack) {
		applyComponents(stack.getComponents());
	}

	public final void applyComponents(DataComponentMap map) {
		// Only applyImplicitComponents sees the item's components; unlike the game, none are kept
		// on the block entity or saved with it.
		applyImplicitComponents(map::get);
	}

	protected void collectImplicitComponents(DataComponentMap.Builder components) {
	}

	public void removeComponentsFromTag(CompoundTag tag) {
	}

	public static Component parseCustomNameSafe(String json, HolderLookup.Provider registries) {
		try {
			return Component.Serializer.fromJson(json, registries);
		} catch (Exception e) {
			// A bad name becomes null silently; the game also logs a warning before discarding it.
			return null;
		}
	}

	protected interface DataComponentInput {
		<T> T get(DataComponentType<T> type);
	}
}
