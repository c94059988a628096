// Stand-in for DataFixerUpper's class: only what this mod calls, with plain behaviour.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement createInt(int value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createFloat(float value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createList(Stream<JsonElement> input) {
		JsonArray array = new JsonArray();
		input.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
		JsonObject object = new JsonObject();
		map.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
		return object;
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		// Booleans are rejected here; DataFixerUpper's JsonOps reads them as 1 and 0.
		if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		// Also reads numbers as text, which DataFixerUpper's JsonOps does only in its compressed
		// form.
		if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
		if (input instanceof JsonArray array) return DataResult.success(StreamSupport.stream(array.spliterator(), false));
		return DataResult.error(() -> "Not a json array: " + input);
	}

	@Override
	public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
		if (input instanceof JsonObject object) {
			return DataResult.success(object.entrySet().stream().map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue())));
		}
		return DataResult.error(() -> "Not a JSON object: " + input);
	}
}
