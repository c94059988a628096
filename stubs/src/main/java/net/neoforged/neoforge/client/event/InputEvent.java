// Stand-in for NeoForge's events: only what this mod calls (game bus).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
	/** Posted before an attack, use or pick-block key acts; cancelling stops the action. */
	public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
		private final int button;

		/**
		 * The keyMapping and hand are dropped here, while NeoForge's event returns them from
		 * getKeyMapping and getHand.
		 */
		public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
			this.button = button;
		}

		public boolean isAttack() {
			return button == 0;
		}

		/** The host swings no arm, so this is not kept. */
		public void setSwingHand(boolean value) {
		}
	}
}
