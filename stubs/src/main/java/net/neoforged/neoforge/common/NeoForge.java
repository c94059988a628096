// Stand-in for NeoForge's class: the game bus, built with the real event bus library.
package net.neoforged.neoforge.common;

import com.mojang.logging.LogUtils;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.IEventExceptionHandler;

public final class NeoForge {
	/** Names the failing listener's event in one line; the bus then rethrows to the caller. */
	public static final IEventExceptionHandler LOG_FAILURE = (bus, event, listeners, index, failure) ->
			LogUtils.getLogger().error("A listener of {} failed: {}", event.getClass().getName(), failure.toString());
	public static final IEventBus EVENT_BUS = BusBuilder.builder().setExceptionHandler(LOG_FAILURE).build();
}
