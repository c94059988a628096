// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Chat text held as data: contents, style and appended siblings. */
public interface Component extends Message {
	Style getStyle();

	ComponentContents getContents();

	List<Component> getSiblings();

	/** The rendered text: the contents (translated) followed by the siblings. */
	@Override
	default String getString() {
		StringBuilder out = new StringBuilder(getContents().resolve());
		for (Component sibling : getSiblings()) out.append(sibling.getString());
		return out.toString();
	}

	default MutableComponent copy() {
		MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
		copy.getSiblings().addAll(getSiblings());
		return copy;
	}

	static MutableComponent empty() {
		return new MutableComponent(new PlainTextContents(""));
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(new PlainTextContents(text));
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(new TranslatableContents(key, null, args));
	}

	static MutableComponent translatableWithFallback(String key, String fallback) {
		return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
	}

	static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
		return new MutableComponent(new TranslatableContents(key, fallback, args));
	}

	/** The game's JSON text format, as far as the mod's text goes: text or translate/fallback/with, color, click and hover events, extra. */
	final class Serializer {
		public static String toJson(Component component, HolderLookup.Provider registries) {
			return serialize(component).toString();
		}

		public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
			return json == null ? null : deserialize(JsonParser.parseString(json));
		}

		public static JsonElement serialize(Component component) {
			JsonObject json = new JsonObject();
			if (component.getContents() instanceof TranslatableContents translatable) {
				json.addProperty("translate", translatable.getKey());
				if (translatable.getFallback() != null) json.addProperty("fallback", translatable.getFallback());
				if (translatable.getArgs().length > 0) {
					JsonArray with = new JsonArray();
					for (Object arg : translatable.getArgs()) with.add(arg instanceof Component c ? serialize(c) : new JsonPrimitive(String.valueOf(arg)));
					json.add("with", with);
				}
			} else {
				json.addProperty("text", component.getContents().resolve());
			}
			Style style = component.getStyle();
			if (style.getColor() != null) json.addProperty("color", style.getColor().getName());
			if (style.getClickEvent() != null) {
				JsonObject click = new JsonObject();
				click.addProperty("action", style.getClickEvent().getAction().getSerializedName());
				click.addProperty("value", style.getClickEvent().getValue());
				json.add("clickEvent", click);
			}
			Component hoverText = style.getHoverEvent() == null ? null : style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
			if (hoverText != null) {
				JsonObject hover = new JsonObject();
				hover.addProperty("action", HoverEvent.Action.SHOW_TEXT.getName());
				hover.add("contents", serialize(hoverText));
				json.add("hoverEvent", hover);
			}
			if (!component.getSiblings().isEmpty()) {
				JsonArray extra = new JsonArray();
				for (Component sibling : component.getSiblings()) extra.add(serialize(sibling));
				json.add("extra", extra);
			}
			return json;
		}

		public static MutableComponent deserialize(JsonElement json) {
			// Only a JSON object is read; the game also takes a bare string or an array as text,
			// which throw here.
			JsonObject object = json.getAsJsonObject();
			MutableComponent component;
			if (object.has("translate")) {
				Object[] args = new Object[0];
				if (object.has("with")) {
					JsonArray with = object.getAsJsonArray("with");
					args = new Object[with.size()];
					for (int i = 0; i < args.length; i++) args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : deserialize(with.get(i));
				}
				String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
				component = translatableWithFallback(object.get("translate").getAsString(), fallback, args);
			} else {
				component = literal(object.get("text").getAsString());
			}
			Style style = Style.EMPTY;
			// Only named colours are read; a hex colour, which the game accepts, makes valueOf
			// throw here.
			if (object.has("color")) style = style.withColor(ChatFormatting.valueOf(object.get("color").getAsString().toUpperCase(Locale.ROOT)));
			if (object.has("clickEvent")) {
				JsonObject click = object.getAsJsonObject("clickEvent");
				style = style.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(Locale.ROOT)),
						click.get("value").getAsString()));
			}
			// The action is not read, so every hover event becomes show_text; the game also reads
			// show_item and show_entity.
			if (object.has("hoverEvent")) style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, deserialize(object.getAsJsonObject("hoverEvent").get("contents"))));
			component.setStyle(style);
			if (object.has("extra")) for (JsonElement sibling : object.getAsJsonArray("extra")) component.append(deserialize(sibling));
			return component;
		}
	}
}
