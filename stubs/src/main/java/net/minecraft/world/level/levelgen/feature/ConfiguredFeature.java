// Stand-in for the game's class: only what the host reads from data (the stand-in generates no world).
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** A feature type with its settings; the stand-in knows the type the shipped files use, minecraft:ore. */
public record ConfiguredFeature(String feature, OreConfiguration config) {
	/**
	 * Any feature type but minecraft:ore fails to decode, where the game dispatches every type
	 * through its feature registry.
	 */
	public static final Codec<ConfiguredFeature> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.validate(type -> type.equals("minecraft:ore") ? DataResult.success(type) : DataResult.error(() -> "Unknown feature type " + type))
					.fieldOf("type").forGetter(ConfiguredFeature::feature),
			OreConfiguration.CODEC.fieldOf("config").forGetter(ConfiguredFeature::config)
	).apply(instance, ConfiguredFeature::new));
	// A configured feature named by its id.
	public static final Codec<Holder<ConfiguredFeature>> CODEC = RegistryFileCodec.create(Registries.CONFIGURED_FEATURE, DIRECT_CODEC);
}
