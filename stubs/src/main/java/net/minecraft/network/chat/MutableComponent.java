// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final ComponentContents contents;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(ComponentContents contents) {
		this.contents = contents;
	}

	@Override
	public ComponentContents getContents() {
		return contents;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	public MutableComponent setStyle(Style style) {
		this.style = style;
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent withStyle(UnaryOperator<Style> modifier) {
		return setStyle(modifier.apply(style));
	}

	public MutableComponent withStyle(ChatFormatting format) {
		// Every format is stored as the colour; the game's applyFormat sets bold, italic and the
		// like as flags and clears the style on RESET.
		return setStyle(style.withColor(format));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent other && other.contents.equals(contents) && other.style.equals(style) && other.siblings.equals(siblings);
	}

	@Override
	public int hashCode() {
		return Objects.hash(contents, style, siblings);
	}

	@Override
	public String toString() {
		return getString();
	}
}
