// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A block that holds its fluid's source state. */
public class LiquidBlock extends Block {
	private final Fluid fluid;

	public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
		super(properties);
		this.fluid = fluid;
	}

	@Override
	protected FluidState getFluidState(BlockState state) {
		// There is no LEVEL property, so every state gives the source, unlike the game's liquid
		// block, which maps levels to flowing states.
		return this.fluid.defaultFluidState();
	}
}
