// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
	// Next free id per class: a subclass's ids follow its superclass's.
	private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

	private final SyncedDataHolder holder;
	private final DataItem<?>[] items;

	private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) {
		this.holder = holder;
		this.items = items;
	}

	/**
	 * Ids grow without limit here, where the game throws once a class's id passes 254.
	 */
	public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
		int id = NEXT_ID.computeIfAbsent(clazz, SynchedEntityData::firstId);
		NEXT_ID.put(clazz, id + 1);
		return new EntityDataAccessor<>(id, serializer);
	}

	private static int firstId(Class<?> clazz) {
		for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
			Integer next = NEXT_ID.get(c);
			if (next != null) return next;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
		return (DataItem<T>) this.items[accessor.id()];
	}

	public <T> T get(EntityDataAccessor<T> accessor) {
		return item(accessor).value;
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value) {
		set(accessor, value, false);
	}

	public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
		DataItem<T> item = item(accessor);
		if (force || !Objects.equals(value, item.value)) {
			item.value = value;
			item.dirty = true;
			this.holder.onSyncedDataUpdated(accessor);
		}
	}

	/** The values set since the last call, as the game sends them to clients; null when none. */
	public List<DataValue<?>> packDirty() {
		List<DataValue<?>> values = new ArrayList<>();
		for (DataItem<?> item : this.items) {
			if (item != null && item.dirty) {
				item.dirty = false;
				values.add(item.value());
			}
		}
		return values.isEmpty() ? null : values;
	}

	/** The values that differ from their defined ones, as the game sends them when a client starts to see the entity. */
	public List<DataValue<?>> getNonDefaultValues() {
		List<DataValue<?>> values = new ArrayList<>();
		for (DataItem<?> item : this.items) {
			if (item != null && !Objects.equals(item.initialValue, item.value)) values.add(item.value());
		}
		// An empty list comes back when every value is at its default, where the game's method
		// gives null.
		return values;
	}

	/** A client's copy takes the values the server sent. */
	public void assignValues(List<DataValue<?>> values) {
		for (DataValue<?> value : values) assign(value);
	}

	private <T> void assign(DataValue<T> value) {
		DataItem<T> item = item(new EntityDataAccessor<>(value.id(), value.serializer()));
		item.value = value.serializer().copy(value.value());
		this.holder.onSyncedDataUpdated(item.accessor);
	}

	public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
	}

	private static class DataItem<T> {
		final EntityDataAccessor<T> accessor;
		final T initialValue;
		T value;
		boolean dirty;

		DataItem(EntityDataAccessor<T> accessor, T value) {
			this.accessor = accessor;
			this.initialValue = value;
			this.value = value;
		}

		DataValue<T> value() {
			return new DataValue<>(this.accessor.id(), this.accessor.serializer(), this.accessor.serializer().copy(this.value));
		}
	}

	public static class Builder {
		private final SyncedDataHolder holder;
		private DataItem<?>[] items = new DataItem<?>[0];

		public Builder(SyncedDataHolder holder) {
			this.holder = holder;
		}

		public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
			int id = accessor.id();
			if (id >= this.items.length) this.items = java.util.Arrays.copyOf(this.items, id + 1);
			// A second define of the same id replaces the first here, where the game's builder
			// throws on a duplicate id.
			this.items[id] = new DataItem<>(accessor, accessor.serializer().copy(value));
			return this;
		}

		public SynchedEntityData build() {
			// An id left undefined stays null and fails only when it is read, where the game's
			// build throws for any gap.
			return new SynchedEntityData(this.holder, this.items);
		}
	}
}
