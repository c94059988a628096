// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/** Required members of a JSON object; a missing one throws, a mistyped one fails in Gson's own getter. */
public final class GsonHelper {
	private static JsonElement member(JsonObject json, String key) {
		if (!json.has(key)) throw new JsonSyntaxException("No '" + key + "' in " + json);
		return json.get(key);
	}

	public static String getAsString(JsonObject json, String key) {
		return member(json, key).getAsString();
	}

	public static int getAsInt(JsonObject json, String key) {
		// A string such as "5" passes here, since Gson's getAsInt parses it; the game's GsonHelper
		// requires a JSON number.
		return member(json, key).getAsInt();
	}

	public static JsonObject getAsJsonObject(JsonObject json, String key) {
		return member(json, key).getAsJsonObject();
	}
}
