// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

/** What a component shows itself, before its siblings. */
public interface ComponentContents {
	/** The contents as plain text (translated for translatable contents). */
	String resolve();
}
