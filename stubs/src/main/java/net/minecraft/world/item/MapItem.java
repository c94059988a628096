// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
	public MapItem(Properties properties) {
		super(properties);
	}

	/** A filled map with fresh map data stored in the level under a new id. */
	public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
		ItemStack stack = new ItemStack(Items.FILLED_MAP);
		MapId id = level.getFreeMapId();
		level.setMapData(id, MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
		stack.set(DataComponents.MAP_ID, id);
		return stack;
	}

	public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
		MapId id = stack.get(DataComponents.MAP_ID);
		return id == null ? null : level.getMapData(id);
	}

	// Stand-in: drawing the map's colours is left out.
	public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
	}
}
