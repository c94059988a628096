/*
 * Pillar block whose AXIS state and placement come from RotatedPillarBlock; with strength 0.5 and
 * no tool requirement it breaks quickly by hand.
 */
package net.mellanex.dwarfstyranny.block;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MossthrilBaleBlock extends RotatedPillarBlock {
	public MossthrilBaleBlock() {
		// A bale like the hay block, laid along the axis it is placed on, with the moss sound of
		// the mossthril carpet.
		super(BlockBehaviour.Properties.of()
				.sound(SoundType.MOSS)
				.strength(0.5F));
	}
}
