// Stand-in for the game's interface: only what this mod calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
	boolean isStopped();

	void tick();
}
