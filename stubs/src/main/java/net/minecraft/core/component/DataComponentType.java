// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public interface DataComponentType<T> {
	/** Writes the value for saving, or null when this component is not saved. */
	Tag save(T value);

	T load(Tag tag);

	static <T> Builder<T> builder() {
		return new Builder<>();
	}

	// Stand-in: a component is saved through a pair of NBT functions in place of the game's codecs.
	class Builder<T> {
		private Function<T, Tag> writer;
		private Function<Tag, T> reader;

		public Builder<T> persistent(Function<T, Tag> writer, Function<Tag, T> reader) {
			this.writer = writer;
			this.reader = reader;
			return this;
		}

		public DataComponentType<T> build() {
			Function<T, Tag> writer = this.writer;
			Function<Tag, T> reader = this.reader;
			return new DataComponentType<>() {
				@Override
				public Tag save(T value) {
					return writer == null ? null : writer.apply(value);
				}

				@Override
				public T load(Tag tag) {
					return reader == null ? null : reader.apply(tag);
				}

				@Override
				public String toString() {
					return "DataComponentType[" + net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this) + "]";
				}
			};
		}
	}
}
