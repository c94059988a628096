/*
 * Raw ore storage cube with no state or behaviour: default sound, hardness 5, blast resistance 6,
 * and drops only with the correct tool.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class MythrilRawBlockBlock extends Block {
	public MythrilRawBlockBlock() {
		// Like the vanilla raw metal blocks: a note block on top plays the bass drum.
		super(BlockBehaviour.Properties.of()
				.strength(5.0F, 6.0F)
				.requiresCorrectToolForDrops()
				.instrument(NoteBlockInstrument.BASEDRUM));
	}
}
