// Stand-in for NeoForge's interface: the host reads the mod's biome modifiers from data and applies them to its biomes at the start.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
	// The type the shipped files use: neoforge:add_features.
	Codec<BiomeModifier> DIRECT_CODEC = BiomeModifiers.AddFeaturesBiomeModifier.CODEC.xmap(modifier -> modifier, modifier -> (BiomeModifiers.AddFeaturesBiomeModifier) modifier);

	void modify(Holder<Biome> biome);
}
