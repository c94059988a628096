// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.Locale;

public record ClickEvent(Action getAction, String getValue) {
	public enum Action {
		/**
		 * Only one of the game's actions.
		 */
		SUGGEST_COMMAND;

		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
