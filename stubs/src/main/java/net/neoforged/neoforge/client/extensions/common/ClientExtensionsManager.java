// Stand-in for NeoForge's class: the client extensions registered through RegisterClientExtensionsEvent.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
	static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();
	static final Map<MobEffect, IClientMobEffectExtensions> MOB_EFFECTS = new HashMap<>();

	private ClientExtensionsManager() {
	}

	/** Host hook: the items and mob effects that have client extensions, to list them. */
	public static java.util.Set<Item> items() {
		return ITEMS.keySet();
	}

	public static java.util.Set<MobEffect> mobEffects() {
		return MOB_EFFECTS.keySet();
	}

	static <T, E> void register(Map<T, E> target, E extensions, T[] objects) {
		for (T object : objects) {
			if (target.putIfAbsent(object, extensions) != null) throw new IllegalStateException("Duplicate client extensions registration for " + object);
		}
	}
}
