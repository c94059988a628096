// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft;

import java.util.Locale;

/** The text colours the mod names (the stand-in draws no text, so it keeps no colour values). */
public enum ChatFormatting {
	DARK_GRAY,
	GOLD,
	GRAY,
	GREEN,
	AQUA,
	RED,
	LIGHT_PURPLE,
	YELLOW,
	WHITE;

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
