/*
 * Pot block that hands its two-box outline to AbstractPotBlock and creates a PotBlockEntity for
 * each placed pot.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.block.entity.PotBlockEntity;

public class PotBlock extends AbstractPotBlock {
	/**
	 * The body is 8 pixels wide and 9 high, topped by a 5-pixel-wide neck from height 9 to 11,
	 * measured in sixteenths of a block.
	 */
	private static final VoxelShape SHAPE = Shapes.or(
			box(4, 0, 4, 12, 9, 12),
			box(5.5, 9, 5.5, 10.5, 11, 10.5));

	public PotBlock() {
		super(SHAPE);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new PotBlockEntity(pos, state);
	}
}
