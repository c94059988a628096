// Stand-in for the game's class: only what this mod calls. It keeps the playing sounds and ticks them; none is heard, and one that does not loop ends on its next tick.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
	private final List<SoundInstance> playing = new ArrayList<>();

	public void play(SoundInstance sound) {
		if (!playing.contains(sound)) playing.add(sound);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	public void tick(boolean paused) {
		if (paused) return;
		for (SoundInstance sound : List.copyOf(playing)) {
			if (sound instanceof TickableSoundInstance tickable) {
				if (!tickable.isStopped()) tickable.tick();
				if (tickable.isStopped()) playing.remove(sound);
			} else if (!sound.isLooping()) {
				playing.remove(sound);
			}
		}
	}
}
