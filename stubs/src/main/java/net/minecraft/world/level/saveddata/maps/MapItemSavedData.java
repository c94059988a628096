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

/** A map's data: where it is centred, its scale and its dimension (its colours are not drawn here). */
public class MapItemSavedData extends SavedData {
	public final int centerX;
	public final int centerZ;
	public final ResourceKey<Level> dimension;
	public final boolean trackingPosition;
	public final boolean unlimitedTracking;
	public final byte scale;
	public byte[] colors = new byte[16384];

	private MapItemSavedData(int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
		this.scale = scale;
		this.centerX = x;
		this.centerZ = z;
		this.dimension = dimension;
		this.trackingPosition = trackingPosition;
		this.unlimitedTracking = unlimitedTracking;
	}

	/** Centres the map on the grid cell of its scale that holds x, z. */
	public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
		int size = 128 * (1 << scale);
		int cx = (int) Math.floor((x + 64.0) / size) * size + size / 2 - 64;
		int cz = (int) Math.floor((z + 64.0) / size) * size + size / 2 - 64;
		return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, dimension);
	}

	public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
		MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
		stack.set(DataComponents.MAP_DECORATIONS, stack.getOrDefault(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY).withDecoration(id, entry));
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putString("dimension", dimension.location().toString());
		tag.putInt("xCenter", centerX);
		tag.putInt("zCenter", centerZ);
		tag.putByte("scale", scale);
		tag.putByteArray("colors", colors);
		tag.putBoolean("trackingPosition", trackingPosition);
		tag.putBoolean("unlimitedTracking", unlimitedTracking);
		return tag;
	}
}
