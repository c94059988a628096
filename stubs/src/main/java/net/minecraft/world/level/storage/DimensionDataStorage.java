// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data, held in memory by name. */
public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		// Nothing is ever loaded here. The game first tries the factory's deserializer on the
		// saved file.
		return (T) cache.computeIfAbsent(name, key -> factory.constructor().get());
	}
}
