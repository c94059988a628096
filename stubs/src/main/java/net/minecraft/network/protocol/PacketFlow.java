// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol;

public enum PacketFlow {
	SERVERBOUND,
	CLIENTBOUND
}
