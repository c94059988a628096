// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

// A structure generated from one start chunk: its pieces and their box.
public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

	private final Structure structure;
	private final ChunkPos chunkPos;
	private final PiecesContainer pieceContainer;

	public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
		this.structure = structure;
		this.chunkPos = chunkPos;
		this.pieceContainer = pieceContainer;
	}

	public BoundingBox getBoundingBox() {
		return pieceContainer.calculateBoundingBox();
	}

	public boolean isValid() {
		return !pieceContainer.isEmpty();
	}

	public ChunkPos getChunkPos() {
		return chunkPos;
	}

	public Structure getStructure() {
		return structure;
	}

	public List<StructurePiece> getPieces() {
		return pieceContainer.pieces();
	}
}
