// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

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

	default MutableComponent plainCopy() {
		return MutableComponent.create(getContents());
	}

	default MutableComponent copy() {
		MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
		copy.getSiblings().addAll(getSiblings());
		return copy;
	}

	/** The text as one styled line (siblings keep their own style over this one). */
	default FormattedCharSequence getVisualOrderText() {
		List<FormattedCharSequence> parts = new ArrayList<>();
		parts.add(FormattedCharSequence.forward(getContents().resolve(), getStyle()));
		for (Component sibling : getSiblings()) {
			FormattedCharSequence inner = sibling.getVisualOrderText();
			Style parent = getStyle();
			parts.add(sink -> inner.accept((index, style, codePoint) -> sink.accept(index, style.applyTo(parent), codePoint)));
		}
		return FormattedCharSequence.composite(parts);
	}

	static MutableComponent empty() {
		return MutableComponent.create(PlainTextContents.EMPTY);
	}

	static MutableComponent literal(String text) {
		return MutableComponent.create(PlainTextContents.create(text));
	}

	static MutableComponent translatable(String key) {
		return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
	}

	static MutableComponent translatable(String key, Object... args) {
		return MutableComponent.create(new TranslatableContents(key, null, args));
	}

	static MutableComponent translatableWithFallback(String key, String fallback) {
		return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
	}

	static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
		return MutableComponent.create(new TranslatableContents(key, fallback, args));
	}

	/** The game's JSON text format: text/translate/with/fallback, style keys and extra. */
	final class Serializer {
		private Serializer() {
		}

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
					for (Object arg : translatable.getArgs()) {
						if (arg instanceof Component c) with.add(serialize(c));
						else if (arg instanceof Number n) with.add(n);
						else if (arg instanceof Boolean b) with.add(b);
						else with.add(String.valueOf(arg));
					}
					json.add("with", with);
				}
			} else {
				json.addProperty("text", component.getContents().resolve());
			}
			Style style = component.getStyle();
			if (style.getColor() != null) json.addProperty("color", style.getColor().serialize());
			for (String flag : new String[]{"bold", "italic", "underlined", "strikethrough", "obfuscated"}) {
				if (style.flag(flag) != null) json.addProperty(flag, style.flag(flag));
			}
			if (style.getInsertion() != null) json.addProperty("insertion", style.getInsertion());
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
			if (json instanceof JsonPrimitive primitive) return literal(primitive.getAsString());
			if (json instanceof JsonArray array) {
				MutableComponent first = deserialize(array.get(0));
				for (int i = 1; i < array.size(); i++) first.append(deserialize(array.get(i)));
				return first;
			}
			JsonObject object = json.getAsJsonObject();
			MutableComponent component;
			if (object.has("translate")) {
				Object[] args = new Object[0];
				if (object.has("with")) {
					JsonArray with = object.getAsJsonArray("with");
					args = new Object[with.size()];
					for (int i = 0; i < args.length; i++) {
						JsonElement arg = with.get(i);
						args[i] = arg instanceof JsonPrimitive p ? (p.isNumber() ? p.getAsNumber() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString()) : deserialize(arg);
					}
				}
				String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
				component = translatableWithFallback(object.get("translate").getAsString(), fallback, args);
			} else {
				component = literal(object.has("text") ? object.get("text").getAsString() : "");
			}
			Style style = Style.EMPTY;
			if (object.has("color")) style = style.withColor(TextColor.parseColor(object.get("color").getAsString()));
			if (object.has("bold")) style = style.withBold(object.get("bold").getAsBoolean());
			if (object.has("italic")) style = style.withItalic(object.get("italic").getAsBoolean());
			if (object.has("underlined")) style = style.withUnderlined(object.get("underlined").getAsBoolean());
			if (object.has("strikethrough")) style = style.withStrikethrough(object.get("strikethrough").getAsBoolean());
			if (object.has("obfuscated")) style = style.withObfuscated(object.get("obfuscated").getAsBoolean());
			if (object.has("insertion")) style = style.withInsertion(object.get("insertion").getAsString());
			if (object.has("clickEvent")) {
				JsonObject click = object.getAsJsonObject("clickEvent");
				style = style.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)),
						click.get("value").getAsString()));
			}
			if (object.has("hoverEvent")) {
				JsonObject hover = object.getAsJsonObject("hoverEvent");
				if (hover.get("action").getAsString().equals(HoverEvent.Action.SHOW_TEXT.getName())) {
					style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, deserialize(hover.get("contents"))));
				}
			}
			component.setStyle(style);
			if (object.has("extra")) for (JsonElement sibling : object.getAsJsonArray("extra")) component.append(deserialize(sibling));
			return component;
		}
	}
}
