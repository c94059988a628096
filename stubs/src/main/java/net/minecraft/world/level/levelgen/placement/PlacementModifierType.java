// Stand-in for the game's interface: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface PlacementModifierType<P extends PlacementModifier> {
	// The game's modifiers that the mod's placed features use.
	PlacementModifierType<CountPlacement> COUNT = register("count", CountPlacement.CODEC);
	PlacementModifierType<InSquarePlacement> IN_SQUARE = register("in_square", InSquarePlacement.CODEC);
	PlacementModifierType<HeightRangePlacement> HEIGHT_RANGE = register("height_range", HeightRangePlacement.CODEC);
	PlacementModifierType<BiomeFilter> BIOME_FILTER = register("biome", BiomeFilter.CODEC);

	MapCodec<P> codec();

	/**
	 * Only these four types are registered, so data naming any other game modifier, such as
	 * rarity_filter, fails to decode.
	 */
	private static <P extends PlacementModifier> PlacementModifierType<P> register(String name, MapCodec<P> codec) {
		return Registry.register(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, "minecraft:" + name, () -> codec);
	}
}
