// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** A map's data: only its dimension is kept, as nothing here reads a map's centre, scale or colours. */
public class MapItemSavedData extends SavedData {
	public final ResourceKey<Level> dimension;

	private MapItemSavedData(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
		return new MapItemSavedData(dimension);
	}

	public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
		MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
		stack.set(DataComponents.MAP_DECORATIONS, stack.getOrDefault(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY).withDecoration(id, entry));
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		// Only the dimension is written. The game's save also writes the centre, scale, colours
		// and markers.
		tag.putString("dimension", dimension.location().toString());
		return tag;
	}
}
