// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod payload: its type names it, and a StreamCodec registered for that type carries it. */
public interface CustomPacketPayload {
	Type<? extends CustomPacketPayload> type();

	record Type<T extends CustomPacketPayload>(ResourceLocation id) {
	}
}
