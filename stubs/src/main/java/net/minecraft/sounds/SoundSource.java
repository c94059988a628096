// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.sounds;

import java.util.Locale;

public enum SoundSource {
	MASTER,
	MUSIC,
	RECORDS,
	WEATHER,
	BLOCKS,
	HOSTILE,
	NEUTRAL,
	PLAYERS,
	AMBIENT,
	VOICE;

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
