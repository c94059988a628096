// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** A chunk; the stand-in's levels are not split into chunks, so none is ever made by the host. */
public abstract class ChunkAccess {
	public abstract ChunkPos getPos();
}
