// Stand-in for the game's class: only what this mod calls. No sound is heard, so only what the mod reads back is kept.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	/**
	 * Volume and pitch start at 0 and attenuation at null here; the game starts them at 1, 1 and
	 * LINEAR.
	 */
	protected float volume;
	protected float pitch;
	protected double x;
	protected double y;
	protected double z;
	protected boolean looping;
	protected int delay;
	protected Attenuation attenuation;
	protected boolean relative;

	protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
	}

	protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
	}

	@Override
	public boolean isLooping() {
		return looping;
	}
}
