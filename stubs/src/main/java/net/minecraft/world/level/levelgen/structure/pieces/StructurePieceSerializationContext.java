// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pieces;

// Nothing saves or loads structure pieces here, so the context carries nothing.
public record StructurePieceSerializationContext() {
}
