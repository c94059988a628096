// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluidState extends StateHolder<Fluid, FluidState> {
	public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
		super(owner, values);
	}

	public boolean isEmpty() {
		return owner.isEmpty();
	}

	public boolean is(TagKey<Fluid> tag) {
		return owner.is(tag);
	}

	public BlockState createLegacyBlock() {
		return owner.createLegacyBlock(this);
	}

	/** Plain: fluids have no shape to clip against. */
	public VoxelShape getShape(BlockGetter level, BlockPos pos) {
		// The game gives water and lava a box up to the fluid's height.
		return Shapes.empty();
	}
}
