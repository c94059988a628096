// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
	/**
	 * The server is dropped: no getServer.
	 */
	public ServerStoppedEvent(MinecraftServer server) {
	}
}
