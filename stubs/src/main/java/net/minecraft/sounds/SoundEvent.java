// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound's id; nothing is played by the stand-in. */
public class SoundEvent {
	private final ResourceLocation location;
	private final Float fixedRange;

	private SoundEvent(ResourceLocation location, Float fixedRange) {
		this.location = location;
		this.fixedRange = fixedRange;
	}

	public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
		return new SoundEvent(location, null);
	}

	public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
		return new SoundEvent(location, range);
	}

	public ResourceLocation getLocation() {
		return location;
	}

	/** Heard up to 16 blocks at volume 1, further when louder, unless the range is fixed. */
	public float getRange(float volume) {
		return fixedRange != null ? fixedRange : volume > 1.0F ? 16.0F * volume : 16.0F;
	}

	@Override
	public String toString() {
		return location.toString();
	}
}
