// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class TextColor {
	private final int value;
	private final String name;

	private TextColor(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public static TextColor fromRgb(int value) {
		return new TextColor(value & 0xFFFFFF, null);
	}

	public static TextColor fromLegacyFormat(ChatFormatting formatting) {
		return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
	}

	/** A color name or #RRGGBB, or null when it is neither. */
	public static TextColor parseColor(String text) {
		if (text.startsWith("#")) return fromRgb(Integer.parseInt(text.substring(1), 16));
		ChatFormatting formatting = ChatFormatting.getByName(text);
		return formatting == null ? null : fromLegacyFormat(formatting);
	}

	public int getValue() {
		return value;
	}

	public String serialize() {
		return name != null ? name : String.format("#%06X", value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TextColor other && other.value == value && Objects.equals(other.name, name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, name);
	}

	@Override
	public String toString() {
		return serialize();
	}
}
