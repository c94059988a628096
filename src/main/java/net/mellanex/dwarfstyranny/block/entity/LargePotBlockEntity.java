/*
 * Large variant of the shared pot block entity, registered under LARGE_POT and passing 3 to the
 * pot base constructor.
 */
package net.mellanex.dwarfstyranny.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public class LargePotBlockEntity extends AbstractPotBlockEntity {
    public LargePotBlockEntity(BlockPos position, BlockState state) {
        super(DwarfsTyrannyModBlockEntities.LARGE_POT.get(), position, state, 3);
    }
}
