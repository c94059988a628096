// Stand-in for the game's class: only what the host reads from data, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

// The position moved to a height its provider picks.
public class HeightRangePlacement extends PlacementModifier {
	public static final MapCodec<HeightRangePlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			HeightProvider.CODEC.fieldOf("height").forGetter(placement -> placement.height)
	).apply(instance, HeightRangePlacement::new));

	private final HeightProvider height;

	private HeightRangePlacement(HeightProvider height) {
		this.height = height;
	}

	@Override
	public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
		return Stream.of(pos.atY(height.sample(random, context)));
	}

	@Override
	public PlacementModifierType<?> type() {
		return PlacementModifierType.HEIGHT_RANGE;
	}
}
