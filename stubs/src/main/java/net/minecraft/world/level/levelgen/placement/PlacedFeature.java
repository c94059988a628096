// Stand-in for the game's class: only what the host reads from data, with plain behaviour (the stand-in generates no world).
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** A configured feature and the modifiers that pick where it goes. */
public record PlacedFeature(Holder<ConfiguredFeature> feature, List<PlacementModifier> placement) {
	public static final Codec<PlacedFeature> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ConfiguredFeature.CODEC.fieldOf("feature").forGetter(PlacedFeature::feature),
			PlacementModifier.CODEC.listOf().fieldOf("placement").forGetter(PlacedFeature::placement)
	).apply(instance, PlacedFeature::new));
	// A placed feature named by its id.
	public static final Codec<Holder<PlacedFeature>> CODEC = RegistryFileCodec.create(Registries.PLACED_FEATURE, DIRECT_CODEC);

	/** Where the feature would go from a chunk's corner: the positions each modifier in turn makes of the ones before. */
	public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos origin) {
		PlacementContext context = new PlacementContext(level, Optional.of(this));
		Stream<BlockPos> positions = Stream.of(origin);
		for (PlacementModifier modifier : placement)
			positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
		return positions;
	}
}
