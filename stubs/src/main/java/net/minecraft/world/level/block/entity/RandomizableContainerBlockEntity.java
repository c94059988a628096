// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A container that may name a loot table to fill it on first open. Plain: nothing generates
 * loot-table containers here (no world generation), so unpacking only forgets the table.
 */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
	protected ResourceKey<LootTable> lootTable;
	protected long lootTableSeed;

	protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/**
	 * Only drops the table key and marks the entity changed; the game's version first rolls the
	 * loot table into the slots, so here a container that names a table stays as it was.
	 */
	public void unpackLootTable(Player player) {
		if (lootTable != null) {
			lootTable = null;
			setChanged();
		}
	}

	protected boolean tryLoadLootTable(CompoundTag tag) {
		if (!tag.contains("LootTable", 8)) return false;
		lootTable = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")));
		lootTableSeed = tag.getLong("LootTableSeed");
		return true;
	}

	protected boolean trySaveLootTable(CompoundTag tag) {
		if (lootTable == null) return false;
		tag.putString("LootTable", lootTable.location().toString());
		if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
		return true;
	}

	@Override
	public boolean isEmpty() {
		unpackLootTable(null);
		return super.isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		unpackLootTable(null);
		return super.getItem(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		unpackLootTable(null);
		return super.removeItem(slot, amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		unpackLootTable(null);
		return super.removeItemNoUpdate(slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		unpackLootTable(null);
		super.setItem(slot, stack);
	}
}
