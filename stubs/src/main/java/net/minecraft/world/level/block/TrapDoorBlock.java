// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A trapdoor; the stand-in registers none, so the mod's trapdoor checks find none. */
public class TrapDoorBlock extends Block {
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

	public TrapDoorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
