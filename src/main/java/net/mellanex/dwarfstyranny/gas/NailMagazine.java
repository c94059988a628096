/*
 * Persists each shooter's deployed nails with the game time at which each one's slot frees up,
 * plus recently recalled nails. It is one saved-data record in the overworld's storage, so every
 * dimension shares it and times it by the overworld's game time. remaining and deployed prune
 * expired entries first. add and remove follow nails appearing and being destroyed, and recover
 * moves a nail from deployed to recalled.
 */
package net.mellanex.dwarfstyranny.gas;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent per-player reservoir capped across the nails they have deployed. */
public final class NailMagazine extends SavedData {
	public static final int CAPACITY = 5;
	/**
	 * Maps owner id to nail id to expiry game time.
	 */
	private final Map<java.util.UUID, Map<java.util.UUID, Long>> outstanding = new HashMap<>();
	// Recalled nails, kept until their expiry so a copy that rejoins a level is discarded.
	private final Map<java.util.UUID, Long> recalled = new HashMap<>();
	private long lastCleanup;

	public static NailMagazine get(ServerLevel level) {
		NailMagazine magazine = level.getServer().overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(NailMagazine::new, NailMagazine::load), "dwarfs_tyranny_nail_magazines");
		long now = level.getServer().overworld().getGameTime();
		// Expired recall entries are pruned at most once per 200 ticks. lastCleanup is not saved
		// and starts at 0.
		if (now - magazine.lastCleanup >= 200) {
			if (magazine.recalled.values().removeIf(expiry -> expiry <= now))
				magazine.setDirty();
			magazine.lastCleanup = now;
		}
		return magazine;
	}

	public java.util.Set<java.util.UUID> deployed(java.util.UUID owner, long now) {
		// Calls remaining first so that expired nails are pruned before the unmodifiable snapshot
		// is taken.
		remaining(owner, now);
		Map<java.util.UUID, Long> owned = outstanding.get(owner);
		return owned == null ? java.util.Set.of() : java.util.Set.copyOf(owned.keySet());
	}

	public boolean wasRecalled(java.util.UUID nail) {
		return recalled.containsKey(nail);
	}

	public boolean recover(java.util.UUID owner, java.util.UUID nail) {
		Map<java.util.UUID, Long> owned = outstanding.get(owner);
		Long expiry = owned == null ? null : owned.get(nail);
		if (expiry == null)
			return false;
		// The nail keeps its old expiry in recalled, so a copy that reappears before then is
		// rejected.
		recalled.put(nail, expiry);
		remove(owner, nail);
		return true;
	}

	public int remaining(java.util.UUID owner, long now) {
		Map<java.util.UUID, Long> owned = outstanding.get(owner);
		if (owned == null)
			return CAPACITY;
		// For example, five deployed nails with one expiry equal to now leave four, so one slot
		// remains.
		if (owned.values().removeIf(expiry -> expiry <= now))
			setDirty();
		if (owned.isEmpty())
			outstanding.remove(owner);
		return Math.max(0, CAPACITY - owned.size());
	}

	public void add(java.util.UUID owner, java.util.UUID nail, long expiry) {
		Long previous = outstanding.computeIfAbsent(owner, ignored -> new HashMap<>()).put(nail, expiry);
		// Only a new nail or a changed expiry marks the data dirty, so re-registering the same
		// nail triggers no save.
		if (previous == null || previous != expiry)
			setDirty();
	}

	public void remove(java.util.UUID owner, java.util.UUID nail) {
		Map<java.util.UUID, Long> owned = outstanding.get(owner);
		if (owned == null || owned.remove(nail) == null)
			return;
		if (owned.isEmpty())
			outstanding.remove(owner);
		setDirty();
	}

	private static NailMagazine load(CompoundTag tag, HolderLookup.Provider registries) {
		NailMagazine magazine = new NailMagazine();
		for (Tag nailTag : tag.getList("Nails", Tag.TAG_COMPOUND)) {
			CompoundTag nail = (CompoundTag) nailTag;
			// Entries missing either id are skipped. A missing Expiry reads as 0, so that nail is
			// pruned on its owner's next remaining call.
			if (nail.hasUUID("Owner") && nail.hasUUID("Id"))
				magazine.outstanding.computeIfAbsent(nail.getUUID("Owner"), ignored -> new HashMap<>())
						.put(nail.getUUID("Id"), nail.getLong("Expiry"));
		}
		for (Tag nailTag : tag.getList("Recalled", Tag.TAG_COMPOUND)) {
			CompoundTag nail = (CompoundTag) nailTag;
			if (nail.hasUUID("Id"))
				magazine.recalled.put(nail.getUUID("Id"), nail.getLong("Expiry"));
		}
		return magazine;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag nails = new ListTag();
		outstanding.forEach((owner, owned) -> owned.forEach((nailId, expiry) -> {
			CompoundTag nail = new CompoundTag();
			nail.putUUID("Owner", owner);
			nail.putUUID("Id", nailId);
			nail.putLong("Expiry", expiry);
			nails.add(nail);
		}));
		tag.put("Nails", nails);
		ListTag returned = new ListTag();
		recalled.forEach((nailId, expiry) -> {
			CompoundTag nail = new CompoundTag();
			nail.putUUID("Id", nailId);
			nail.putLong("Expiry", expiry);
			returned.add(nail);
		});
		tag.put("Recalled", returned);
		return tag;
	}
}
