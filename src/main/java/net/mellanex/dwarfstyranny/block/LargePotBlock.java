/*
 * Gives AbstractPotBlock a two-part shape, a body 12 pixels wide and 14 tall topped by a neck 9
 * wide and 2 tall, and creates a LargePotBlockEntity for each placed pot.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellanex.dwarfstyranny.block.entity.LargePotBlockEntity;

public class LargePotBlock extends AbstractPotBlock {
    private static final VoxelShape SHAPE = Shapes.or(
            box(2, 0, 2, 14, 14, 14),
            box(3.5, 14, 3.5, 12.5, 16, 12.5));

    public LargePotBlock() {
        super(SHAPE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LargePotBlockEntity(pos, state);
    }
}
