// Stand-in for NeoForge's class: only what this mod calls. Block entities here publish no model data of their own.
package net.neoforged.neoforge.client.model.data;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ModelDataManager {
	private final Level level;

	public ModelDataManager(Level level) {
		this.level = level;
	}

	/** Null where no block entity stands, as in NeoForge; an empty model data otherwise. */
	public ModelData getAt(BlockPos pos) {
		return level.getBlockEntity(pos) == null ? null : ModelData.EMPTY;
	}
}
