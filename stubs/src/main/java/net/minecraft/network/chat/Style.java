// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/** Text style held as data: a colour and click and hover events, each maybe unset (null). */
public final class Style {
	public static final Style EMPTY = new Style(null, null, null);

	/**
	 * A ChatFormatting here, where the game keeps a TextColor that can hold any RGB value; bold,
	 * italic, insertion and font are absent.
	 */
	private final ChatFormatting color;
	private final ClickEvent clickEvent;
	private final HoverEvent hoverEvent;

	private Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent) {
		this.color = color;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
	}

	public ChatFormatting getColor() {
		return color;
	}

	public ClickEvent getClickEvent() {
		return clickEvent;
	}

	public HoverEvent getHoverEvent() {
		return hoverEvent;
	}

	public Style withColor(ChatFormatting color) {
		return new Style(color, clickEvent, hoverEvent);
	}

	public Style withClickEvent(ClickEvent clickEvent) {
		return new Style(color, clickEvent, hoverEvent);
	}

	public Style withHoverEvent(HoverEvent hoverEvent) {
		return new Style(color, clickEvent, hoverEvent);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Style s && s.color == color && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(color, clickEvent, hoverEvent);
	}
}
