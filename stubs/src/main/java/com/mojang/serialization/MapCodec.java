// Stand-in for DataFixerUpper's class: only what this mod calls, with plain behaviour.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Reads and writes a value as entries of a map (an object's fields). */
public abstract class MapCodec<A> {
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** Adds this value's entries to the output map. */
	public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output);

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			/** Writes a new map (the prefix is always empty here: values are written with encodeStart). */
			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return self.encode(input, ops, new LinkedHashMap<>()).map(map -> {
					Map<T, T> out = new LinkedHashMap<>();
					map.forEach((k, v) -> out.put(ops.createString(k), v));
					return ops.createMap(out);
				});
			}

			@Override
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStringMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
			}
		};
	}

	public static <A> MapCodec<A> unit(A value) {
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				return DataResult.success(value);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
				return DataResult.success(output);
			}
		};
	}

	/** One named field; an optional field reads as the default when absent and is left out when equal to it. */
	static <A> MapCodec<A> field(String name, Codec<A> codec, boolean optional, A defaultValue) {
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				// The wording differs from DataFixerUpper, whose message names the key and prints
				// the whole input map.
				if (value == null) return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "Missing field " + name);
				DataResult<A> result = codec.parse(ops, value);
				return result.isSuccess() ? result : DataResult.error(() -> name + ": " + result.error().get().message());
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
				if (optional && Objects.equals(input, defaultValue)) return DataResult.success(output);
				return codec.encodeStart(ops, input).map(value -> {
					output.put(name, value);
					return output;
				});
			}
		};
	}
}
