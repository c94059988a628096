// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.component;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/** An item's default components with the stack's own changes over them (set values and removals). */
public final class PatchedDataComponentMap implements DataComponentMap {
	private final DataComponentMap prototype;
	private final Map<DataComponentType<?>, Optional<?>> patch;

	public PatchedDataComponentMap(DataComponentMap prototype) {
		this(prototype, new IdentityHashMap<>());
	}

	private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
		this.prototype = prototype;
		this.patch = patch;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		Optional<?> changed = patch.get(type);
		return changed != null ? (T) changed.orElse(null) : prototype.get(type);
	}

	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, T value) {
		T old = (T) get(type);
		if (value == null) {
			patch(type);
			return old;
		}
		if (Objects.equals(value, prototype.get(type))) patch.remove(type);
		else patch.put(type, Optional.of(value));
		return old;
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		T old = get(type);
		patch(type);
		return old;
	}

	// Hides the default value, or drops the stack's own one.
	private void patch(DataComponentType<?> type) {
		if (prototype.has(type)) patch.put(type, Optional.empty());
		else patch.remove(type);
	}

	/** The stack's own changes: a value, or an empty optional for a removed default. */
	public Map<DataComponentType<?>, Optional<?>> patch() {
		return patch;
	}

	@Override
	public Set<DataComponentType<?>> keySet() {
		Set<DataComponentType<?>> keys = new HashSet<>(prototype.keySet());
		patch.forEach((type, value) -> {
			if (value.isPresent()) keys.add(type);
			else keys.remove(type);
		});
		return keys;
	}

	public PatchedDataComponentMap copy() {
		return new PatchedDataComponentMap(prototype, new IdentityHashMap<>(patch));
	}

	@Override
	public boolean equals(Object o) {
		// Two maps match only when they share the same prototype object and have equal patches,
		// while the game's map compares prototypes with equals.
		return o instanceof PatchedDataComponentMap other && prototype == other.prototype && patch.equals(other.patch);
	}

	@Override
	public int hashCode() {
		return patch.hashCode() * 31 + System.identityHashCode(prototype);
	}
}
