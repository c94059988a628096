// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.chat;

import java.util.Objects;

public final class HoverEvent {
	private final Action<?> action;
	private final Object value;

	public <T> HoverEvent(Action<T> action, T value) {
		this.action = action;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Action<T> action) {
		return this.action == action ? (T) value : null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HoverEvent other && other.action == action && Objects.equals(other.value, value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(action, value);
	}

	public static final class Action<T> {
		/**
		 * The only action here; the game also has show_item and show_entity.
		 */
		public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

		private final String name;

		private Action(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
