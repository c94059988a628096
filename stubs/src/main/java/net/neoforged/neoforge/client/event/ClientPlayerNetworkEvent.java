// Stand-in for NeoForge's events: only what this mod calls (game bus). The host's client logs out as the host stops.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * This event carries no game mode, player or connection, unlike NeoForge's.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}
}
