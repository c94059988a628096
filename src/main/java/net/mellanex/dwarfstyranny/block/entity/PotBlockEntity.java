/*
 * Supplies the POT block entity type and the value 2 to the shared pot base constructor;
 * everything else is inherited from that base.
 */
package net.mellanex.dwarfstyranny.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;

public class PotBlockEntity extends AbstractPotBlockEntity {
    public PotBlockEntity(BlockPos pos, BlockState state) {
        super(DwarfsTyrannyModBlockEntities.POT.get(), pos, state, 2);
    }
}
