// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Plain: still water, which never flows. */
public class WaterFluid extends Fluid {
	@Override
	protected BlockState createLegacyBlock(FluidState state) {
		return Blocks.WATER.defaultBlockState();
	}
}
