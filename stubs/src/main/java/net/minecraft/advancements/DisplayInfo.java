// Stand-in for the game's class: only what the host needs, with plain behaviour.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/** How an advancement shows: its title, its frame, and whether earning it is told in chat. */
public class DisplayInfo {
	private final Component title;
	private final AdvancementType type;
	private final boolean announceChat;

	public DisplayInfo(Component title, AdvancementType type, boolean announceChat) {
		this.title = title;
		this.type = type;
		this.announceChat = announceChat;
	}

	public Component getTitle() {
		return title;
	}

	public AdvancementType getType() {
		return type;
	}

	public boolean shouldAnnounceChat() {
		return announceChat;
	}
}
