// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;

/** The game's buffer for payloads that name registry entries; this mod's payloads read no registry, so it keeps none. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
		// registryAccess is dropped; the game's buffer keeps it and returns it from
		// registryAccess().
		super(source);
	}
}
