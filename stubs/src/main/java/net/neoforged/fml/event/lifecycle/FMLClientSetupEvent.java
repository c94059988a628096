// Stand-in for FML's event: only what this mod calls, with plain behaviour.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
	/** The work runs at once: the host loads on one thread. */
	public void enqueueWork(Runnable work) {
		work.run();
	}
}
