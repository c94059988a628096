// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class PipeBlock extends Block {
	public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

	static {
		Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
		map.put(Direction.NORTH, BlockStateProperties.NORTH);
		map.put(Direction.EAST, BlockStateProperties.EAST);
		map.put(Direction.SOUTH, BlockStateProperties.SOUTH);
		map.put(Direction.WEST, BlockStateProperties.WEST);
		map.put(Direction.UP, BlockStateProperties.UP);
		map.put(Direction.DOWN, BlockStateProperties.DOWN);
		PROPERTY_BY_DIRECTION = java.util.Collections.unmodifiableMap(map);
	}

	/**
	 * apothem is ignored, so no connection shapes are built, unlike the game's pipe block, which
	 * builds its shapes from it.
	 */
	protected PipeBlock(float apothem, BlockBehaviour.Properties properties) {
		super(properties);
	}
}
