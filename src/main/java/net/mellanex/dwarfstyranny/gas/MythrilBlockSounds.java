/*
 * Supplies a block sound type that keeps the vanilla metal step, hit and fall sounds at volume and
 * pitch 1.0. It overrides break and place to return the mod's mythril sounds, read from their
 * registry holders on every call.
 */
package net.mellanex.dwarfstyranny.gas;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

/** Metallic material behavior with dedicated custom placement and breaking events. */
public final class MythrilBlockSounds {
	public static final SoundType TYPE = new SoundType(1.0F, 1.0F, SoundEvents.METAL_BREAK, SoundEvents.METAL_STEP,
			SoundEvents.METAL_PLACE, SoundEvents.METAL_HIT, SoundEvents.METAL_FALL) {
		@Override public SoundEvent getBreakSound() { return DwarfsTyrannyModSounds.MYTHRIL_BREAK.get(); }
		@Override public SoundEvent getPlaceSound() { return DwarfsTyrannyModSounds.MYTHRIL_PLACE.get(); }
	};

	private MythrilBlockSounds() {
	}
}
