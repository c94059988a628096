// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

// One part of a generated structure, with the box it fills.
public abstract class StructurePiece {
	protected BoundingBox boundingBox;

	/**
	 * Type and genDepth are dropped here, unlike the game's piece, which keeps both and reads its
	 * depth back from the tag.
	 */
	protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	/** A piece read back from its saved tag: its box under "BB". */
	public StructurePiece(StructurePieceType type, CompoundTag tag) {
		this(type, 0, box(tag.getIntArray("BB")));
	}

	private static BoundingBox box(int[] b) {
		return new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]);
	}

	protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

	public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
}
