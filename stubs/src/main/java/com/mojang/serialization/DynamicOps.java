// Stand-in for DataFixerUpper's interface: only what this mod calls, with plain behaviour.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** A data format (JSON, NBT...) that codecs read and write. */
public interface DynamicOps<T> {
	T empty();

	T createInt(int value);

	T createFloat(float value);

	T createString(String value);

	T createList(Stream<T> input);

	T createMap(Stream<Pair<T, T>> map);

	default T createMap(Map<T, T> map) {
		return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
	}

	DataResult<Number> getNumberValue(T input);

	DataResult<String> getStringValue(T input);

	DataResult<Stream<T>> getStream(T input);

	DataResult<Stream<Pair<T, T>>> getMapValues(T input);

	/** The entries of a map keyed by their string keys, in order. */
	default DataResult<Map<String, T>> getStringMap(T input) {
		return getMapValues(input).flatMap(entries -> {
			Map<String, T> map = new LinkedHashMap<>();
			for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
				DataResult<String> key = getStringValue(entry.getFirst());
				if (key.isError()) return DataResult.error(() -> "Map key is not a string: " + entry.getFirst());
				map.put(key.getOrThrow(), entry.getSecond());
			}
			return DataResult.success(map);
		});
	}
}
