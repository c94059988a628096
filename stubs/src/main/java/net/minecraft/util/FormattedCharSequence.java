// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

/** Styled characters handed one by one to a sink (a line of text ready to draw). */
@FunctionalInterface
public interface FormattedCharSequence {
	FormattedCharSequence EMPTY = sink -> true;

	boolean accept(FormattedCharSink sink);

	static FormattedCharSequence forward(String text, Style style) {
		return sink -> {
			for (int i = 0; i < text.length(); ) {
				int codePoint = text.codePointAt(i);
				if (!sink.accept(i, style, codePoint)) return false;
				i += Character.charCount(codePoint);
			}
			return true;
		};
	}

	static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
		return sink -> {
			for (FormattedCharSequence part : parts) if (!part.accept(sink)) return false;
			return true;
		};
	}
}
