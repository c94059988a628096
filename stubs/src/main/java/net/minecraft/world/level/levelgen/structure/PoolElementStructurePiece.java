// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

// A jigsaw piece: a pool element placed at a position with a rotation. Placing it does nothing here.
public class PoolElementStructurePiece extends StructurePiece {
	protected final StructurePoolElement element;
	protected BlockPos position;
	protected final Rotation rotation;

	/**
	 * groundLevelDelta is dropped here, whereas the game keeps it and returns it from
	 * getGroundLevelDelta.
	 */
	public PoolElementStructurePiece(StructurePieceType type, StructurePoolElement element, BlockPos position, int groundLevelDelta, Rotation rotation, BoundingBox box) {
		super(type, 0, box);
		this.element = element;
		this.position = position;
		this.rotation = rotation;
	}

	@Override
	protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
		// Saves only position and rotation; the game also writes the ground level delta, the pool
		// element and the junctions.
		tag.putInt("PosX", position.getX());
		tag.putInt("PosY", position.getY());
		tag.putInt("PosZ", position.getZ());
		tag.putString("rotation", rotation.name());
	}

	@Override
	public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
	}

	public StructurePoolElement getElement() {
		return element;
	}

	public BlockPos getPosition() {
		return position;
	}

	public Rotation getRotation() {
		return rotation;
	}
}
