// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A vanilla packet; the stand-in only carries its data. */
public interface Packet<T extends PacketListener> {
}
