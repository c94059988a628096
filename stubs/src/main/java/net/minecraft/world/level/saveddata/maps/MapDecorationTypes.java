// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MapDecorationTypes {
	public static final Holder<MapDecorationType> RED_X = register("red_x");
	public static final Holder<MapDecorationType> PLAINS_VILLAGE = register("village_plains");

	private static Holder<MapDecorationType> register(String name) {
		ResourceKey<MapDecorationType> key = ResourceKey.create(Registries.MAP_DECORATION_TYPE, ResourceLocation.withDefaultNamespace(name));
		return ((MappedRegistry<MapDecorationType>) BuiltInRegistries.MAP_DECORATION_TYPE).register(key, new MapDecorationType());
	}
}
