// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// Posted when a level emits a game event; cancelling stops listeners from hearing it.
public class VanillaGameEvent extends Event implements ICancellableEvent {
	private final Holder<GameEvent> vanillaEvent;
	private final GameEvent.Context context;

	public VanillaGameEvent(Level level, Holder<GameEvent> vanillaEvent, Vec3 position, GameEvent.Context context) {
		this.vanillaEvent = vanillaEvent;
		this.context = context;
	}

	public Entity getCause() {
		return context.sourceEntity();
	}

	public Holder<GameEvent> getVanillaEvent() {
		return vanillaEvent;
	}
}
