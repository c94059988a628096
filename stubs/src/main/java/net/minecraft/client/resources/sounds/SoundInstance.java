// Stand-in for the game's interface: only what this mod calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
	boolean isLooping();

	default boolean canStartSilent() {
		return false;
	}

	enum Attenuation {
		NONE, LINEAR
	}
}
