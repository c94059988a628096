/*
 * A carpet with vanilla carpet placement and shape, moss sounds, and hardness and resistance of
 * 0.1, so it breaks almost instantly.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MossthrilCarpetBlock extends CarpetBlock {
    public MossthrilCarpetBlock() {
        super(BlockBehaviour.Properties.of()
                .sound(SoundType.MOSS)
                .strength(0.1F, 0.1F));
    }
}
