// Stand-in for NeoForge's events: only what this mod calls (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
	public static class RegisterAdditional extends ModelEvent {
		private final Set<ModelResourceLocation> models;

		public RegisterAdditional(Set<ModelResourceLocation> models) {
			this.models = models;
		}

		public void register(ModelResourceLocation model) {
			models.add(model);
		}
	}
}
