// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
	DataComponentMap EMPTY = new Simple(Map.of());

	<T> T get(DataComponentType<? extends T> type);

	Set<DataComponentType<?>> keySet();

	default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	default boolean has(DataComponentType<?> type) {
		return get(type) != null;
	}

	default int size() {
		return keySet().size();
	}

	default boolean isEmpty() {
		return keySet().isEmpty();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	default java.util.Iterator<TypedDataComponent<?>> iterator() {
		return keySet().stream().<TypedDataComponent<?>>map(type -> new TypedDataComponent(type, get(type))).iterator();
	}

	static Builder builder() {
		return new Builder();
	}

	class Builder {
		private final Map<DataComponentType<?>, Object> map = new IdentityHashMap<>();

		public <T> Builder set(DataComponentType<T> type, T value) {
			if (value != null) map.put(type, value);
			else map.remove(type);
			return this;
		}

		public Builder addAll(DataComponentMap other) {
			for (TypedDataComponent<?> entry : other) map.put(entry.type(), entry.value());
			return this;
		}

		public DataComponentMap build() {
			return new Simple(new IdentityHashMap<>(map));
		}
	}

	record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
		@Override
		@SuppressWarnings("unchecked")
		public <T> T get(DataComponentType<? extends T> type) {
			return (T) map.get(type);
		}

		@Override
		public Set<DataComponentType<?>> keySet() {
			return Collections.unmodifiableSet(map.keySet());
		}
	}
}
