// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

// Rebuilds a saved piece of its type from its tag.
public interface StructurePieceType {
	StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);

	interface ContextlessType extends StructurePieceType {
		StructurePiece load(CompoundTag tag);

		@Override
		default StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
			return load(tag);
		}
	}
}
