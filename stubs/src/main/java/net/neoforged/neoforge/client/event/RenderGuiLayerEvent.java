// Stand-in for NeoForge's events: the game posts them on the game bus around each layer of the in-game gui; the host draws no gui and never does.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
	private final ResourceLocation name;

	/**
	 * Only the layer name is kept; NeoForge's event also gives the graphics and the partial tick.
	 */
	protected RenderGuiLayerEvent(ResourceLocation name) {
		this.name = name;
	}

	public ResourceLocation getName() {
		return name;
	}

	public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
		public Pre(ResourceLocation name) {
			super(name);
		}
	}
}
