/*
 * A plain ore block, with hardness 1.5 and blast resistance 6, that drops only when mined with the
 * correct tool.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class GeodeOreBlock extends Block {
    public GeodeOreBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(1.5F, 6.0F)
                .requiresCorrectToolForDrops());
    }
}
