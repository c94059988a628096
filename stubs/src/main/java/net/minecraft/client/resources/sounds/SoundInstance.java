// Stand-in for the game's interface: only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
	ResourceLocation getLocation();

	SoundSource getSource();

	boolean isLooping();

	boolean isRelative();

	int getDelay();

	float getVolume();

	float getPitch();

	double getX();

	double getY();

	double getZ();

	Attenuation getAttenuation();

	default boolean canStartSilent() {
		return false;
	}

	enum Attenuation {
		NONE, LINEAR
	}
}
