/*
 * Extends ResonantGeodeBlock with its own strength, non-occluding rendering, an empty visual shape
 * and a low outline that follows the inherited OPEN state.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GeodeBlock extends ResonantGeodeBlock {
    private static final VoxelShape SHAPE = box(2, 0, 2, 14, 7, 14);

    public GeodeBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(1.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .noOcclusion()
                .isRedstoneConductor((state, level, pos) -> false));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // An open geode splits into two halves.
        if (state.getValue(OPEN)) {
            // Each half is 6 pixels wide and 7 tall; together they span x 1.35 to 14.65, slightly
            // wider than the closed 12-pixel box, with a 1.3-pixel gap at the centre.
            return Shapes.or(
                    box(1.35, 0, 2, 7.35, 7, 14),
                    box(8.65, 0, 2, 14.65, 7, 14));
        }
        return SHAPE;
    }

    @Override
    public VoxelShape getVisualShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }
}
