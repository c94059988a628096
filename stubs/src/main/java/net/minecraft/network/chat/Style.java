// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/** Text style held as data; an unset flag (null) inherits from the parent. */
public final class Style {
	public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);

	private final TextColor color;
	private final Boolean bold;
	private final Boolean italic;
	private final Boolean underlined;
	private final Boolean strikethrough;
	private final Boolean obfuscated;
	private final ClickEvent clickEvent;
	private final HoverEvent hoverEvent;
	private final String insertion;

	private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
			ClickEvent clickEvent, HoverEvent hoverEvent, String insertion) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.strikethrough = strikethrough;
		this.obfuscated = obfuscated;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
		this.insertion = insertion;
	}

	public TextColor getColor() {
		return color;
	}

	public boolean isBold() {
		return bold == Boolean.TRUE;
	}

	public boolean isItalic() {
		return italic == Boolean.TRUE;
	}

	public boolean isUnderlined() {
		return underlined == Boolean.TRUE;
	}

	public boolean isStrikethrough() {
		return strikethrough == Boolean.TRUE;
	}

	public boolean isObfuscated() {
		return obfuscated == Boolean.TRUE;
	}

	public ClickEvent getClickEvent() {
		return clickEvent;
	}

	public HoverEvent getHoverEvent() {
		return hoverEvent;
	}

	public String getInsertion() {
		return insertion;
	}

	public boolean isEmpty() {
		return equals(EMPTY);
	}

	public Style withColor(TextColor color) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withColor(ChatFormatting formatting) {
		return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
	}

	public Style withColor(int rgb) {
		return withColor(TextColor.fromRgb(rgb));
	}

	public Style withBold(Boolean bold) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withItalic(Boolean italic) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withUnderlined(Boolean underlined) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withStrikethrough(Boolean strikethrough) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withObfuscated(Boolean obfuscated) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withClickEvent(ClickEvent clickEvent) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withHoverEvent(HoverEvent hoverEvent) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	public Style withInsertion(String insertion) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}

	/** A color replaces the color, a format sets its flag, RESET clears everything. */
	public Style applyFormat(ChatFormatting formatting) {
		return switch (formatting) {
			case OBFUSCATED -> withObfuscated(true);
			case BOLD -> withBold(true);
			case STRIKETHROUGH -> withStrikethrough(true);
			case UNDERLINE -> withUnderlined(true);
			case ITALIC -> withItalic(true);
			case RESET -> EMPTY;
			default -> withColor(formatting);
		};
	}

	public Style applyFormats(ChatFormatting... formats) {
		Style style = this;
		for (ChatFormatting format : formats) style = style.applyFormat(format);
		return style;
	}

	/** This style over the parent: each unset value is taken from the parent. */
	public Style applyTo(Style parent) {
		return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
				underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
				obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
				hoverEvent != null ? hoverEvent : parent.hoverEvent, insertion != null ? insertion : parent.insertion);
	}

	Boolean flag(String name) {
		return switch (name) {
			case "bold" -> bold;
			case "italic" -> italic;
			case "underlined" -> underlined;
			case "strikethrough" -> strikethrough;
			default -> obfuscated;
		};
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
				&& Objects.equals(s.underlined, underlined) && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated)
				&& Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent) && Objects.equals(s.insertion, insertion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
	}
}
