// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A door; the stand-in registers none, so the mod's door checks find none. */
public class DoorBlock extends Block {
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

	private final boolean canOpenByHand;

	/** canOpenByHand: a wooden door, which hands and mobs open, unlike an iron one. */
	public DoorBlock(boolean canOpenByHand, BlockBehaviour.Properties properties) {
		super(properties);
		this.canOpenByHand = canOpenByHand;
	}

	public static boolean isWoodenDoor(Level level, BlockPos pos) {
		return level.getBlockState(pos).getBlock() instanceof DoorBlock door && door.canOpenByHand;
	}

	public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
		// Only the state changes; the game's door also plays its open or close sound and sends a
		// block open or close game event, which this stub skips.
		if (state.is(this) && state.getValue(OPEN) != open) level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
	}
}
