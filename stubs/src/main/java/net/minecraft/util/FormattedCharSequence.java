// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled characters handed one by one to a sink (a line of text ready to draw). */
@FunctionalInterface
public interface FormattedCharSequence {
	boolean accept(FormattedCharSink sink);

	static FormattedCharSequence forward(String text, Style style) {
		return sink -> {
			for (int i = 0; i < text.length(); ) {
				// A lone surrogate reaches the sink as itself here; the game's StringDecomposer
				// passes U+FFFD for it.
				int codePoint = text.codePointAt(i);
				if (!sink.accept(i, style, codePoint)) return false;
				i += Character.charCount(codePoint);
			}
			return true;
		};
	}
}
