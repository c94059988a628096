// Stand-in for NeoForge's class: only what the host reads from data, with plain behaviour.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifiers {
	private BiomeModifiers() {
	}

	/** Adds placed features to the biomes of a set, at a decoration step ({"features"} names one placed feature, as the shipped files do). */
	public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features, GenerationStep.Decoration step) implements BiomeModifier {
		static final Codec<AddFeaturesBiomeModifier> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.validate(type -> type.equals("neoforge:add_features") ? DataResult.success(type) : DataResult.error(() -> "Unknown biome modifier type " + type))
						.fieldOf("type").forGetter(modifier -> "neoforge:add_features"),
				Biome.LIST_CODEC.fieldOf("biomes").forGetter(AddFeaturesBiomeModifier::biomes),
				PlacedFeature.CODEC.xmap(feature -> HolderSet.direct(feature), features -> features.contents().getFirst()).fieldOf("features").forGetter(AddFeaturesBiomeModifier::features),
				GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(AddFeaturesBiomeModifier::step)
		).apply(instance, (type, biomes, features, step) -> new AddFeaturesBiomeModifier(biomes, features, step)));

		@Override
		public void modify(Holder<Biome> biome) {
			if (biomes.contains(biome))
				features.forEach(feature -> biome.value().addFeature(feature.value()));
		}
	}
}
