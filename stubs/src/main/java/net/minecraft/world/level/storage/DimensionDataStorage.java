// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data, held in memory by name; the host may take the dirty entries' saved forms to write them out. */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final HolderLookup.Provider registries;

	public DimensionDataStorage(HolderLookup.Provider registries) {
		this.registries = registries;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		T data = get(factory, name);
		if (data == null) {
			data = factory.constructor().get();
			set(name, data);
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
		return (T) cache.get(name);
	}

	public void set(String name, SavedData data) {
		cache.put(name, data);
	}

	/** Hands the host each dirty entry's saved form, then marks it clean. */
	public void save(BiConsumer<String, CompoundTag> writer) {
		cache.forEach((name, data) -> {
			if (data.isDirty()) {
				writer.accept(name, data.save(registries));
				data.setDirty(false);
			}
		});
	}
}
