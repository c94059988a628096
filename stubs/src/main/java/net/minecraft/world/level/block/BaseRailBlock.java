// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public abstract class BaseRailBlock extends Block {
	protected BaseRailBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	public static boolean isRail(Level level, BlockPos pos) {
		return isRail(level.getBlockState(pos));
	}

	public static boolean isRail(BlockState state) {
		// No rails-tag check here; the game also requires the state to be in the rails block tag.
		return state.getBlock() instanceof BaseRailBlock;
	}

	public abstract Property<RailShape> getShapeProperty();

	public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos, AbstractMinecart cart) {
		return state.getValue(getShapeProperty());
	}
}
