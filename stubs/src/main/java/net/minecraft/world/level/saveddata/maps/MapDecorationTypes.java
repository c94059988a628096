// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MapDecorationTypes {
	public static final Holder<MapDecorationType> RED_X = register("red_x", false, -1, true, false);
	public static final Holder<MapDecorationType> PLAINS_VILLAGE = register("village_plains", true, 14731036, true, false);

	private static Holder<MapDecorationType> register(String name, boolean showOnItemFrame, int mapColor, boolean explorationMapElement, boolean trackCount) {
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
		return ((MappedRegistry<MapDecorationType>) BuiltInRegistries.MAP_DECORATION_TYPE).register(ResourceKey.create(Registries.MAP_DECORATION_TYPE, id),
				new MapDecorationType(id, showOnItemFrame, mapColor, explorationMapElement, trackCount));
	}
}
