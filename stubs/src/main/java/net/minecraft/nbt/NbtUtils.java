// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
	public static IntArrayTag createUUID(UUID uuid) {
		long most = uuid.getMostSignificantBits();
		long least = uuid.getLeastSignificantBits();
		return new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
	}

	public static UUID loadUUID(Tag tag) {
		if (!(tag instanceof IntArrayTag array) || array.size() != 4) throw new IllegalArgumentException("Not a UUID (four ints): " + tag);
		int[] v = array.getAsIntArray();
		return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
	}

	/** Reads {Name, Properties} as the game writes block states; an unknown block gives air. */
	public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
		if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
		Optional<Holder.Reference<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(tag.getString("Name"))));
		if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
		Block block = holder.get().value();
		BlockState state = block.defaultBlockState();
		CompoundTag properties = tag.getCompound("Properties");
		for (String name : properties.getAllKeys()) {
			Property<?> property = block.getStateDefinition().getProperty(name);
			if (property != null) state = withValue(state, property, properties.getString(name));
		}
		return state;
	}

	/**
	 * A value the property cannot parse leaves the state unchanged, as in the game, but the game
	 * also logs a warning naming the property, the value and the tag.
	 */
	private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
		return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
	}
}
