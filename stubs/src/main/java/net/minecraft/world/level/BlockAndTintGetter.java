// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
	int getBrightness(LightLayer layer, BlockPos pos);

	default int getRawBrightness(BlockPos pos, int skyDarken) {
		return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - skyDarken);
	}

	default boolean canSeeSky(BlockPos pos) {
		return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel();
	}
}
