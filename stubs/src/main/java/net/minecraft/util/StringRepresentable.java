// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Supplier;

public interface StringRepresentable {
	String getSerializedName();

	/** A codec writing an enum constant as its serialized name. */
	static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
		return new EnumCodec<>(values.get());
	}

	final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
		private final E[] values;

		EnumCodec(E[] values) {
			this.values = values;
		}

		public E byName(String name) {
			for (E value : values) if (value.getSerializedName().equals(name)) return value;
			return null;
		}

		@Override
		public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
			return DataResult.success(ops.createString(input.getSerializedName()));
		}

		@Override
		public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input).flatMap(name -> {
				E value = byName(name);
				return value != null ? DataResult.success(Pair.of(value, input)) : DataResult.error(() -> "Unknown element name: " + name);
			});
		}
	}
}
