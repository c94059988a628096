// Stand-in for DataFixerUpper's interface: only what this mod calls, with plain behaviour.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Reads and writes values of type A in any DynamicOps format. */
public interface Codec<A> {
	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
				return self.encode(from.apply(input), ops, prefix);
			}

			@Override
			public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
				return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
			}
		};
	}

	/** Checks each value on the way in and on the way out. */
	default Codec<A> validate(Function<A, DataResult<A>> check) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return check.apply(input).flatMap(a -> self.encode(a, ops, prefix));
			}

			@Override
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return self.decode(ops, input).flatMap(p -> check.apply(p.getFirst()).map(a -> Pair.of(a, p.getSecond())));
			}
		};
	}

	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
				List<T> out = new ArrayList<>();
				for (A a : input) {
					DataResult<T> element = self.encodeStart(ops, a);
					if (element.isError()) return element;
					out.add(element.getOrThrow());
				}
				// The prefix is ignored; DataFixerUpper's list codec builds the list into it.
				return DataResult.success(ops.createList(out.stream()));
			}

			@Override
			public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStream(input).flatMap(stream -> {
					List<A> out = new ArrayList<>();
					for (T element : (Iterable<T>) stream::iterator) {
						DataResult<A> value = self.parse(ops, element);
						// Stops at the first bad element; DataFixerUpper's list codec reads on and
						// returns a partial result carrying every error.
						if (value.isError()) return DataResult.error(() -> value.error().get().message());
						out.add(value.getOrThrow());
					}
					return DataResult.success(Pair.of(List.copyOf(out), input));
				});
			}
		};
	}

	/**
	 * A value written as a map whose "type" field, read by this codec, names the map codec that reads the rest (decoded only:
	 * the host writes none of these back).
	 */
	default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
		Codec<A> types = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
				return DataResult.error(() -> "Dispatched values are not encoded");
			}

			@Override
			public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStringMap(input).flatMap(map -> (map.containsKey("type") ? types.parse(ops, map.get("type")) : DataResult.<A>error(() -> "Missing type"))
						.flatMap(kind -> codec.apply(kind).decode(ops, map)).map(value -> Pair.of((E) value, input)));
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		return MapCodec.field(name, this, false, null);
	}

	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return MapCodec.field(name, this, true, defaultValue);
	}

	static Codec<Integer> intRange(int min, int max) {
		return inRange(INT, min, max);
	}

	static Codec<Float> floatRange(float min, float max) {
		return inRange(FLOAT, min, max);
	}

	private static <N extends Comparable<N>> Codec<N> inRange(Codec<N> codec, N min, N max) {
		return codec.validate(v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? DataResult.success(v) : DataResult.error(() -> v + " is not within " + min + ".." + max));
	}

	Codec<Integer> INT = Primitives.number(Number::intValue, (ops, v) -> ops.createInt(v));
	Codec<Float> FLOAT = Primitives.number(Number::floatValue, (ops, v) -> ops.createFloat(v));
	Codec<String> STRING = new Codec<>() {
		@Override
		public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
			return DataResult.success(ops.createString(input));
		}

		@Override
		public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input).map(s -> Pair.of(s, input));
		}
	};

	final class Primitives {
		static <N extends Number> Codec<N> number(Function<Number, N> convert, NumberWriter<N> writer) {
			return new Codec<>() {
				@Override
				public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
					// Ignores the prefix; DataFixerUpper's primitive codecs merge the value into
					// it.
					return DataResult.success(writer.write(ops, input));
				}

				@Override
				public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
					return ops.getNumberValue(input).map(n -> Pair.of(convert.apply(n), input));
				}
			};
		}

		/** Writes a number through the ops (lambdas with a free T are not allowed, so the ops is typed as Object). */
		@FunctionalInterface
		interface NumberWriter<N> {
			Object create(DynamicOps<Object> ops, N value);

			@SuppressWarnings("unchecked")
			default <T> T write(DynamicOps<T> ops, N value) {
				return (T) create((DynamicOps<Object>) ops, value);
			}
		}
	}
}
