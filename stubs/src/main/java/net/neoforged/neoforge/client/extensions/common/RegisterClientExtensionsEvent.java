// Stand-in for NeoForge's event: client extensions of items and mob effects (mod bus).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
	/**
	 * An empty item list just registers nothing here, whereas NeoForge throws
	 * IllegalArgumentException.
	 */
	public void registerItem(IClientItemExtensions extensions, Item... items) {
		ClientExtensionsManager.register(ClientExtensionsManager.ITEMS, extensions, items);
	}

	public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... effects) {
		ClientExtensionsManager.register(ClientExtensionsManager.MOB_EFFECTS, extensions, effects);
	}
}
