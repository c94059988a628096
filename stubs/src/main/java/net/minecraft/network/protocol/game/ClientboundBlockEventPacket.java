// Stand-in for the game's class: only what the host sends, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

/** A block event that the server's block took, run again by the clients' copy of the block. */
public record ClientboundBlockEventPacket(BlockPos pos, Block block, int id, int param) implements Packet<ClientGamePacketListener> {
}
