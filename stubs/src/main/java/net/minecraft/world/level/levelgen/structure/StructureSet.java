// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

// Structures that share one placement grid, each with its weight.
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
	public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
			StructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
	).apply(instance, StructureSet::new));

	public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
		public static final Codec<StructureSelectionEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Structure.CODEC.fieldOf("structure").forGetter(StructureSelectionEntry::structure),
				Codec.intRange(1, Integer.MAX_VALUE).fieldOf("weight").forGetter(StructureSelectionEntry::weight)
		).apply(instance, StructureSelectionEntry::new));
	}
}
