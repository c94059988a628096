/*
 * A plain cube with no block state or behaviour of its own; all of it is set through the block
 * properties.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class LumiteBlockBlock extends Block {
	/**
	 * Without the correct tool, breaking it yields no drops.
	 */
	public LumiteBlockBlock() {
		// Gem storage block, as hard as a vanilla diamond block.
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.METAL)
				.strength(5.0F, 6.0F)
				.requiresCorrectToolForDrops());
	}
}
