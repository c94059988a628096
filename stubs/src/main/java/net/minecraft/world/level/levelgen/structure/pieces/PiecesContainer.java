// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
	public PiecesContainer {
		pieces = List.copyOf(pieces);
	}

	public boolean isEmpty() {
		return pieces.isEmpty();
	}

	// The box around every piece.
	public BoundingBox calculateBoundingBox() {
		// Empty: index error here; the game throws IllegalStateException.
		BoundingBox box = pieces.get(0).getBoundingBox();
		for (StructurePiece piece : pieces)
			box = box.encapsulate(piece.getBoundingBox());
		return box;
	}
}
