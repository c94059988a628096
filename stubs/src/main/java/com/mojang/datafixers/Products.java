// Stand-in for DataFixerUpper's class: only what this mod calls, with plain behaviour.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function12;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** The grouped parts of a record codec, waiting for the record's constructor. */
@SuppressWarnings("unchecked")
public interface Products {
	/**
	 * The F parameter goes unused; in DataFixerUpper each part is an App<F, T> and apply takes an
	 * Applicative.
	 */
	record P1<F, T1>(RecordCodecBuilder<?, T1> t1) {
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
			return instance.combine(List.of((RecordCodecBuilder<O, ?>) t1), v -> function.apply((T1) v[0]));
		}
	}

	record P2<F, T1, T2>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2) {
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> function) {
			return instance.combine(List.of((RecordCodecBuilder<O, ?>) t1, (RecordCodecBuilder<O, ?>) t2), v -> function.apply((T1) v[0], (T2) v[1]));
		}
	}

	record P3<F, T1, T2, T3>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3) {
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> function) {
			return instance.combine(List.of((RecordCodecBuilder<O, ?>) t1, (RecordCodecBuilder<O, ?>) t2, (RecordCodecBuilder<O, ?>) t3),
					v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
		}
	}

	record P4<F, T1, T2, T3, T4>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4) {
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, R> function) {
			return instance.combine(List.of((RecordCodecBuilder<O, ?>) t1, (RecordCodecBuilder<O, ?>) t2, (RecordCodecBuilder<O, ?>) t3, (RecordCodecBuilder<O, ?>) t4),
					v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
		}
	}

	record P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2,
			RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4, RecordCodecBuilder<?, T5> t5, RecordCodecBuilder<?, T6> t6,
			RecordCodecBuilder<?, T7> t7, RecordCodecBuilder<?, T8> t8, RecordCodecBuilder<?, T9> t9, RecordCodecBuilder<?, T10> t10,
			RecordCodecBuilder<?, T11> t11, RecordCodecBuilder<?, T12> t12) {
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance,
				Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
			List<RecordCodecBuilder<O, ?>> parts = List.of((RecordCodecBuilder<O, ?>) t1, (RecordCodecBuilder<O, ?>) t2, (RecordCodecBuilder<O, ?>) t3,
					(RecordCodecBuilder<O, ?>) t4, (RecordCodecBuilder<O, ?>) t5, (RecordCodecBuilder<O, ?>) t6, (RecordCodecBuilder<O, ?>) t7,
					(RecordCodecBuilder<O, ?>) t8, (RecordCodecBuilder<O, ?>) t9, (RecordCodecBuilder<O, ?>) t10, (RecordCodecBuilder<O, ?>) t11,
					(RecordCodecBuilder<O, ?>) t12);
			return instance.combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
					(T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]));
		}
	}
}
