// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text (the game's is an interface with a literal record; one record does here). */
public record PlainTextContents(String text) implements ComponentContents {
	@Override
	public String resolve() {
		return text;
	}
}
