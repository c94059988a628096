// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public interface PlainTextContents extends ComponentContents {
	PlainTextContents EMPTY = new LiteralContents("");

	String text();

	static PlainTextContents create(String text) {
		return text.isEmpty() ? EMPTY : new LiteralContents(text);
	}

	@Override
	default String resolve() {
		return text();
	}

	record LiteralContents(String text) implements PlainTextContents {
	}
}
