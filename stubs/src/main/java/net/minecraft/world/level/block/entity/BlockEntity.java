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
	private DataComponentMap components = DataComponentMap.EMPTY;
	private CompoundTag customPersistentData;

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = blockState;
		if (!type.isValid(blockState)) throw new IllegalStateException("Invalid block entity " + getClass().getSimpleName() + " state at " + pos + ", got " + blockState);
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

	public void setChanged() {
		if (level != null) {
			level.blockEntityChanged(worldPosition);
			if (!blockState.isAir()) level.updateNeighbourForOutputSignal(worldPosition, blockState.getBlock());
		}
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
		DataComponentMap.Builder kept = DataComponentMap.builder().addAll(map);
		applyImplicitComponents(new DataComponentInput() {
			@Override
			public <T> T get(DataComponentType<T> type) {
				return map.get(type);
			}

			@Override
			public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
				return map.getOrDefault(type, fallback);
			}
		});
		this.components = kept.build();
	}

	protected void collectImplicitComponents(DataComponentMap.Builder components) {
	}

	public void removeComponentsFromTag(CompoundTag tag) {
	}

	public DataComponentMap components() {
		return components;
	}

	public static Component parseCustomNameSafe(String json, HolderLookup.Provider registries) {
		try {
			return Component.Serializer.fromJson(json, registries);
		} catch (Exception e) {
			return null;
		}
	}

	protected interface DataComponentInput {
		<T> T get(DataComponentType<T> type);

		<T> T getOrDefault(DataComponentType<? extends T> type, T fallback);
	}
}
