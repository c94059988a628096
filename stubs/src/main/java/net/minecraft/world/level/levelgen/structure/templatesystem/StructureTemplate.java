// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

// A saved structure, kept as the tag it was read from.
public class StructureTemplate {
	private final CompoundTag data;

	public StructureTemplate(CompoundTag data) {
		this.data = data;
	}

	public CompoundTag save(CompoundTag tag) {
		for (String key : data.getAllKeys())
			tag.put(key, data.get(key).copy());
		return tag;
	}

	// Where a template-relative position lands once the settings' rotation (about the origin) is applied.
	public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
		// Mirror and rotation pivot are ignored; the game's version applies both.
		return switch (settings.getRotation()) {
			case CLOCKWISE_90 -> new BlockPos(-pos.getZ(), pos.getY(), pos.getX());
			case CLOCKWISE_180 -> new BlockPos(-pos.getX(), pos.getY(), -pos.getZ());
			case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getZ(), pos.getY(), -pos.getX());
			default -> pos;
		};
	}

	public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
	}
}
