// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

// Structures that share one placement grid, each with its weight.
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
	public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
	}
}
