/*
 * An ore block with deepslate sounds, a bass-drum note block instrument and strength 3.0 for both
 * hardness and resistance, which drops only when mined with the correct tool.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class MythrilOreBlock extends Block {
    public MythrilOreBlock() {
        super(BlockBehaviour.Properties.of()
                .sound(SoundType.DEEPSLATE)
                .strength(3.0F)
                .requiresCorrectToolForDrops()
                .instrument(NoteBlockInstrument.BASEDRUM));
    }
}
