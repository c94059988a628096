/*
 * Stores world-saved advancement state for one level: which player owns a machine position, and
 * advancements earned while their owner was offline. credit awards immediately if the owner is
 * online and otherwise queues the award under the owner's UUID. deliver replays and clears that
 * queue when the player is present. Both maps are written to disk as they stand via save.
 */
package net.mellanex.dwarfstyranny.advancement;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** World ownership of machines and delivery of advancements to offline players. */
public final class AdvancementWorldData extends SavedData {
	private CompoundTag owners = new CompoundTag();
	private CompoundTag pending = new CompoundTag();

	public static AdvancementWorldData get(ServerLevel level) {
		// Each ServerLevel has its own data storage, so owners and pending entries are per
		// dimension. Login therefore calls deliver on every level.
		return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(AdvancementWorldData::new, AdvancementWorldData::load), "dwarfs_tyranny_advancements");
	}

	private static AdvancementWorldData load(CompoundTag tag, HolderLookup.Provider registryLookup) {
		var data = new AdvancementWorldData();
		// Missing keys load as empty compounds, so a save without this data starts empty.
		data.owners = tag.getCompound("Owners");
		data.pending = tag.getCompound("Pending");
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registryLookup) {
		tag.put("Owners", owners);
		tag.put("Pending", pending);
		return tag;
	}

	public void own(BlockPos pos, UUID player) {
		// Keys are the packed position as a decimal string. Placing again at the same position
		// replaces the owner.
		owners.putUUID(Long.toString(pos.asLong()), player);
		setDirty();
	}

	public void forget(BlockPos pos) {
		owners.remove(Long.toString(pos.asLong()));
		setDirty();
	}

	public UUID owner(BlockPos pos) {
		String key = Long.toString(pos.asLong());
		// Returns null when the position has no recorded owner.
		return owners.hasUUID(key) ? owners.getUUID(key) : null;
	}

	public void credit(ServerLevel level, UUID owner, String name, String ingredient) {
		var player = level.getServer().getPlayerList().getPlayer(owner);
		if (player != null) {
			// An empty ingredient means a plain advancement. Otherwise the ingredient is an item
			// id fed into brewing progress.
			if (ingredient.isEmpty()) ModAdvancements.award(player, name);
			else ModAdvancements.brewed(player, ResourceLocation.parse(ingredient));
			return;
		}
		var entries = pending.getCompound(owner.toString());
		// Brewing entries are prefixed "brew/", so "minecraft:sugar" queues as
		// "brew/minecraft:sugar". A key that is already queued returns without marking the data
		// dirty.
		String key = ingredient.isEmpty() ? name : "brew/" + ingredient;
		if (entries.getBoolean(key)) return;
		entries.putBoolean(key, true);
		pending.put(owner.toString(), entries);
		setDirty();
	}

	public void deliver(ServerPlayer player) {
		var entries = pending.getCompound(player.getStringUUID());
		for (String key : entries.getAllKeys()) {
			// substring(5) strips the five-character "brew/" prefix back to the item id.
			if (key.startsWith("brew/")) ModAdvancements.brewed(player, ResourceLocation.parse(key.substring(5)));
			else ModAdvancements.award(player, key);
		}
		pending.remove(player.getStringUUID());
		setDirty();
	}
}
