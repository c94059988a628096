/*
 * Plain storage cube; unlike the gem storage blocks here its SoundType comes from
 * MythrilBlockSounds.TYPE. Hardness 5, blast resistance 6, and drops need the correct tool.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.mellanex.dwarfstyranny.gas.MythrilBlockSounds;

public class MythrilBlockBlock extends Block {
	public MythrilBlockBlock() {
		// Storage block of mythril ingots, with the mythril break and place sounds.
		super(BlockBehaviour.Properties.of()
				.sound(MythrilBlockSounds.TYPE)
				.strength(5.0F, 6.0F)
				.requiresCorrectToolForDrops());
	}
}
