// Stand-in for the game's class: only what the host reads from data, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

// The position, as many times as its count (a constant, as the shipped files give it).
public class CountPlacement extends PlacementModifier {
	/**
	 * Only a plain integer decodes; the game's count field also takes int providers such as
	 * uniform.
	 */
	public static final MapCodec<CountPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.intRange(0, 256).fieldOf("count").forGetter(placement -> placement.count)
	).apply(instance, CountPlacement::new));

	private final int count;

	private CountPlacement(int count) {
		this.count = count;
	}

	@Override
	public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
		return Stream.generate(() -> pos).limit(count);
	}

	@Override
	public PlacementModifierType<?> type() {
		return PlacementModifierType.COUNT;
	}
}
