// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
	private GsonHelper() {
	}

	private static JsonElement member(JsonObject json, String key, String expected) {
		if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find " + expected);
		return json.get(key);
	}

	public static String getAsString(JsonObject json, String key) {
		JsonElement element = member(json, key, "a string");
		if (!element.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + element);
		return element.getAsString();
	}

	public static int getAsInt(JsonObject json, String key) {
		JsonElement element = member(json, key, "an int");
		if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be an int, was " + element);
		return element.getAsInt();
	}

	public static JsonObject getAsJsonObject(JsonObject json, String key) {
		JsonElement element = member(json, key, "a JsonObject");
		if (!element.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + element);
		return element.getAsJsonObject();
	}
}
