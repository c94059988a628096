// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.Locale;

public record ClickEvent(Action action, String value) {
	public Action getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}

	public enum Action {
		OPEN_URL,
		OPEN_FILE,
		RUN_COMMAND,
		SUGGEST_COMMAND,
		CHANGE_PAGE,
		COPY_TO_CLIPBOARD;

		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
