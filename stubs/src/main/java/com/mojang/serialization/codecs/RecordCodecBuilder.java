// Stand-in for DataFixerUpper's class: only what this mod calls, with plain behaviour.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One part of a record codec: reads a value of type F from a map, and writes its part of an O into a map. */
public abstract class RecordCodecBuilder<O, F> {
	public abstract <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> input);

	public abstract <T> DataResult<Map<String, T>> write(O object, DynamicOps<T> ops, Map<String, T> output);

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>() {
			@Override
			public <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> input) {
				return codec.decode(ops, input);
			}

			@Override
			public <T> DataResult<Map<String, T>> write(O object, DynamicOps<T> ops, Map<String, T> output) {
				return codec.encode(getter.apply(object), ops, output);
			}
		};
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
		return new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				return record.read(ops, input);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> output) {
				return record.write(input, ops, output);
			}
		};
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		return mapCodec(builder).codec();
	}

	/** Marker type of a record builder's parts. */
	public static final class Mu<O> {
	}

	public static final class Instance<O> {
		public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> t1) {
			return new Products.P1<>(t1);
		}

		public <T1, T2> Products.P2<Mu<O>, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			return new Products.P2<>(t1, t2);
		}

		public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
			return new Products.P3<>(t1, t2, t3);
		}

		public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
				RecordCodecBuilder<O, T4> t4) {
			return new Products.P4<>(t1, t2, t3, t4);
		}

		public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> Products.P12<Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(
				RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
				RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8,
				RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12) {
			return new Products.P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12);
		}

		/** Reads every part and builds the record from their values; writes every part of the record. */
		public <R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> parts, Function<Object[], R> constructor) {
			return new RecordCodecBuilder<>() {
				@Override
				public <T> DataResult<R> read(DynamicOps<T> ops, Map<String, T> input) {
					Object[] values = new Object[parts.size()];
					for (int i = 0; i < values.length; i++) {
						DataResult<?> value = parts.get(i).read(ops, input);
						// Reading stops at the first part that fails and passes on only that
						// part's message. DataFixerUpper's record codecs instead go on through the
						// remaining fields and join their error messages.
						if (value.isError()) return DataResult.error(() -> value.error().get().message());
						values[i] = value.getOrThrow();
					}
					return DataResult.success(constructor.apply(values));
				}

				@Override
				public <T> DataResult<Map<String, T>> write(O object, DynamicOps<T> ops, Map<String, T> output) {
					for (RecordCodecBuilder<O, ?> part : parts) {
						DataResult<Map<String, T>> written = part.write(object, ops, output);
						if (written.isError()) return written;
					}
					return DataResult.success(output);
				}
			};
		}
	}
}
