/*
 * Stone-like building block with no behaviour beyond its properties. Breaking it without the
 * correct tool yields no drops, and a note block placed on it plays the bass drum.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class MosstoneBlock extends Block {
	public MosstoneBlock() {
		// Stone strength: 1.5 hardness, 6 blast resistance.
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.STONE)
				.strength(1.5F, 6.0F)
				.requiresCorrectToolForDrops()
				.instrument(NoteBlockInstrument.BASEDRUM));
	}
}
