// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
	boolean isClientSide();

	RegistryAccess registryAccess();

	Holder<Biome> getBiome(BlockPos pos);

	int getSkyDarken();

	/** The y just above the highest block of the column that the heightmap type counts. */
	default int getHeight(Heightmap.Types type, int x, int z) {
		// Scans the column from the top on every call, where the game reads the chunk's stored
		// heightmap for the same y.
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, getMaxBuildHeight() - 1, z);
		for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
			pos.setY(y);
			if (type.isOpaque().test(getBlockState(pos))) return y + 1;
		}
		return getMinBuildHeight();
	}

	default boolean isEmptyBlock(BlockPos pos) {
		return getBlockState(pos).isAir();
	}

	default int getMaxLocalRawBrightness(BlockPos pos) {
		return getRawBrightness(pos, getSkyDarken());
	}

	/** The whole level is always loaded: there are no chunks to be missing. */
	default boolean hasChunkAt(BlockPos pos) {
		return true;
	}

	default boolean hasChunksAt(BlockPos from, BlockPos to) {
		return true;
	}

	default boolean containsAnyLiquid(AABB box) {
		int x0 = Mth.floor(box.minX), y0 = Mth.floor(box.minY), z0 = Mth.floor(box.minZ);
		int x1 = Mth.ceil(box.maxX), y1 = Mth.ceil(box.maxY), z1 = Mth.ceil(box.maxZ);
		for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1 - 1, y1 - 1, z1 - 1)) {
			if (!getBlockState(pos).getFluidState().isEmpty()) return true;
		}
		return false;
	}
}
