/*
 * Supplies the SMALLPOT block entity type and the value 1 to the shared pot base constructor;
 * everything else is inherited from that base.
 */
package net.mellanex.dwarfstyranny.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public class SmallPotBlockEntity extends AbstractPotBlockEntity {
    public SmallPotBlockEntity(BlockPos pos, BlockState state) {
        super(DwarfsTyrannyModBlockEntities.SMALLPOT.get(), pos, state, 1);
    }
}
