// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

// A structure generated from one start chunk: its pieces and their box.
public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart(new PiecesContainer(List.of()));

	private final PiecesContainer pieceContainer;

	public StructureStart(PiecesContainer pieceContainer) {
		this.pieceContainer = pieceContainer;
	}

	/**
	 * Recomputed each call; the game's start caches it, adjusted by its structure.
	 */
	public BoundingBox getBoundingBox() {
		return pieceContainer.calculateBoundingBox();
	}

	public boolean isValid() {
		return !pieceContainer.isEmpty();
	}

	public List<StructurePiece> getPieces() {
		return pieceContainer.pieces();
	}
}
