// Stand-in for the game's class: only what the host reads from data, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

// Keeps a position whose biome generates the feature being placed.
public class BiomeFilter extends PlacementFilter {
	private static final BiomeFilter INSTANCE = new BiomeFilter();
	public static final MapCodec<BiomeFilter> CODEC = MapCodec.unit(INSTANCE);

	@Override
	protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos pos) {
		PlacedFeature feature = context.topFeature().orElseThrow(() -> new IllegalStateException("A biome check of a feature that is not being placed"));
		// Asks the biome directly; the game asks the chunk generator for that biome's generation
		// settings.
		return context.getLevel().getBiome(pos).value().hasFeature(feature);
	}

	@Override
	public PlacementModifierType<?> type() {
		return PlacementModifierType.BIOME_FILTER;
	}
}
