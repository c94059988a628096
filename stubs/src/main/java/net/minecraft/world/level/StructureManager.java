// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A level's structure starts. No world generation runs here, so no structure has started anywhere. */
public class StructureManager {
	public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> predicate) {
		return List.of();
	}
}
