/*
 * Smaller pot block that hands its two-box outline to AbstractPotBlock and creates a
 * SmallPotBlockEntity for each placed pot.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.block.entity.SmallPotBlockEntity;

public class SmallPotBlock extends AbstractPotBlock {
	/**
	 * The body is 5 pixels wide and 6 high, topped by a 3-pixel-wide neck from height 6 to 8,
	 * measured in sixteenths of a block.
	 */
	private static final VoxelShape SHAPE = Shapes.or(
			box(5.5, 0, 5.5, 10.5, 6, 10.5),
			box(6.5, 6, 6.5, 9.5, 8, 9.5));

	public SmallPotBlock() {
		super(SHAPE);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SmallPotBlockEntity(pos, state);
	}
}
