// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
	boolean accept(int index, Style style, int codePoint);
}
