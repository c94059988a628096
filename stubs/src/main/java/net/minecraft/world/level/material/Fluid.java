// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
	protected final StateDefinition<Fluid, FluidState> stateDefinition;
	private final FluidState defaultFluidState;

	protected Fluid() {
		// No properties are added; the game lets each fluid add its own through
		// createFluidStateDefinition.
		StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
		this.stateDefinition = builder.create(FluidState::new);
		this.defaultFluidState = stateDefinition.any();
	}

	public final FluidState defaultFluidState() {
		return defaultFluidState;
	}

	protected boolean isEmpty() {
		return false;
	}

	protected abstract BlockState createLegacyBlock(FluidState state);

	public boolean is(TagKey<Fluid> tag) {
		return builtInRegistryHolder().is(tag);
	}

	public Holder<Fluid> builtInRegistryHolder() {
		return BuiltInRegistries.FLUID.wrapAsHolder(this);
	}
}
