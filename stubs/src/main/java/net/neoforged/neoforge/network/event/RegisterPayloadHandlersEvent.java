// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Fired once on the mod bus; each registrar records payload types, codecs and the handlers of the receiving sides. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
	public PayloadRegistrar registrar(String version) {
		return new PayloadRegistrar(version);
	}
}
