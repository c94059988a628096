/*
 * PoweredBlock supplies the constant signal, so only properties are set here; isRedstoneConductor
 * false keeps redstone from powering through it like a solid block.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.PoweredBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A constant redstone source: full power on every side, as the game's block of redstone.
 */
public class PowererBlock extends PoweredBlock {
	public PowererBlock() {
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.METAL)
				.strength(5.0F, 6.0F)
				.requiresCorrectToolForDrops()
				.isRedstoneConductor((state, level, pos) -> false));
	}
}
